/*
 * Serializable record pairing a box's listed contents with our scan results and timing.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class ScanPayload(
	val boxId: String,
	val originalContents: List<Equipment>,
	val ourScan: List<ScanStatisticsDto>,
	val scanningDuration: Long,
	val testVersion: String,
)
