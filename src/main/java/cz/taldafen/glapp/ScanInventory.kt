/*
 * Serializable record pairing an epc string with a ScanType, which must also be serializable.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class ScanInventory(val epc: String, val scanType: ScanType)
