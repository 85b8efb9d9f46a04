/*
 * Serializable asset record; every field defaults to null, so absent keys still decode.
 */
package cz.taldafen.glapp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PackedAsset (
    @SerialName("Name")
    val name: String? = null,
    @SerialName("TagId")
    val tag: String? = null,
    @SerialName("Packset")
    val packSet: PackSet? = null
)
