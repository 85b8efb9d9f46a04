/*
 * Serializable payload holding one filename string, encoded and decoded by kotlinx.serialization.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class PresignRequest(val filename: String)
