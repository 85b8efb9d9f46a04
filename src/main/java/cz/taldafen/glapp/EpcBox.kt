package cz.taldafen.glapp

import kotlinx.serialization.Serializable

/**
 * A box of the server's containers list, found by the EPC tag it carries.
 */
@Serializable
data class EpcBox(val tagEPC: String, val name: String)
