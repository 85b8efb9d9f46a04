/*
 * Serializable summary of signal strength readings as minimum, maximum and average.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class ScanRssiDto(
	val min: Float,
	val max: Float,
	val avg: Float,
)
