/*
 * Holds optional repair-tracking fields, each defaulting to null, so a caller fills in only what
 * it sets.
 */
package cz.taldafen.glapp.screens.repairs

import kotlinx.serialization.Serializable

@Serializable
data class RepairTrackingPatch(
    val issues: List<String>? = null,
    val issueDescription: String? = null,
    val imageKeys: List<String>? = null,
    val state: String? = null,
)
