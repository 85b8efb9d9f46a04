/*
 * Serializable holder whose optional packed asset maps to "LastPackedAsset", defaulting to null.
 */
package cz.taldafen.glapp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShitBox(
    @SerialName("LastPackedAsset") val lastPackedAsset: PackedAsset? = null
)
