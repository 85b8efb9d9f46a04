package cz.taldafen.glapp

import kotlinx.serialization.Serializable

/**
 * Statistics of EPC/RFID scanning
 */
@Serializable
data class ScanStatisticsDto(    // RFID tag EPC
    val epc: String,    // Timestamp of first scan
    val firstScan: Long,    // How many times the value is scanned
    val scannedCount: Int,    // Instance of RSSI DTO class
    val rssi: ScanRssiDto
)
