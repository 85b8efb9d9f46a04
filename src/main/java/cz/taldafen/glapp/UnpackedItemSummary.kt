/*
 * Serializable summary giving a reference, name, count and separate override count.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class UnpackedItemSummary(
    val ref: String,
    val name: String,
    val count: Int,
    val countOverride: Int
)
