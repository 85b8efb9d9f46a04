/*
 * Serializable record pairing a reference and a location with an integer count.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class UnpackedOverrideRequest(
    val ref: String,
    val location: String,
    val count: Int,
)
