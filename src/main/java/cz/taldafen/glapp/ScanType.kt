package cz.taldafen.glapp

import kotlinx.serialization.Serializable

/**
 * Enumerates the supported scanning features.
 */
@Serializable
enum class ScanType {
    /**
     * Serialized by name; renaming a constant breaks existing serialized values.
     */
    OPTICAL,    // Optical scanner
    RFID    // Scanner for EPC scanning
}
