package cz.taldafen.glapp

import kotlinx.serialization.Serializable

/**
 * Statistics of EPC/RFID scanning
 */
@Serializable
data class ScanStatisticsDto(
    val epc: String,    // RFID tag EPC
    val firstScan: Long,    // Timestamp of first scan
    val scannedCount: Int,    // How many times the value is scanned
    val rssi: ScanRssiDto    // Instance of RSSI DTO class
)
