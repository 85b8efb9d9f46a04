/*
 * Serializable request pairing a list of EPC strings with one location.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class UnpackedItemRequest(
    val epcs: List<String>,
    val location: String
)
