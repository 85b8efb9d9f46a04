/*
 * Serializable repair record tying an epc to its issues, images, case and state.
 */
package cz.taldafen.glapp.screens.repairs

import kotlinx.serialization.Serializable

/**
 * Decoding input without imageUrls yields an empty list.
 */
@Serializable
data class RepairTracking(
	val uuid: String,
	val epc: String,
	val issues: List<String>,
	val issueDescription: String,
	val imageUrls: List<String> = emptyList(),
	val case: Long,
	val state: String
)
