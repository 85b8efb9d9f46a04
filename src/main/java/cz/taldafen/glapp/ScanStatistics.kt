/*
 * Not serializable, unlike the Dto types; scannedCount and rssi can change in place.
 */
package cz.taldafen.glapp

data class ScanStatistics(
	val epc: String,
	val firstScan: Long,
	var scannedCount: Int,
	val rssi: MutableList<Float>,
)
