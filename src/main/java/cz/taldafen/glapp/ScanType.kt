package cz.taldafen.glapp

import kotlinx.serialization.Serializable

/**
 * Enumerates the supported scanning features.
 */
@Serializable
enum class ScanType {    // Optical scanner
    /**
     * Serialized by name; renaming a constant breaks existing serialized values.
     */
    OPTICAL,    // Scanner for EPC scanning
    RFID
}
