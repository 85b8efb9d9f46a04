/*
 * Serializable repair request with a required epc, issues and description; imageKeys defaults to
 * an empty list.
 */
package cz.taldafen.glapp.screens.repairs

import kotlinx.serialization.Serializable

@Serializable
data class RepairTrackingRequest(
    val epc: String,
    val issues: List<String>,
    val issueDescription: String,
    val imageKeys: List<String> = emptyList(),
) {
    /**
     * Copies everything but epc and leaves state null, so the patch carries neither.
     */
    fun toPatch(): RepairTrackingPatch = RepairTrackingPatch(
        issues = issues,
        issueDescription = issueDescription,
        imageKeys = imageKeys,
    )
}
