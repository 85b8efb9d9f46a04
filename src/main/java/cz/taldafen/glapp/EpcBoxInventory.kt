/*
 * Serializable record pairing a tag's EPC with a name and optional packset details.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class EpcBoxInventory(
    val epc: String,
    val name: String,
    val packsetName: String?,
    val packsetUnit: String?
)
