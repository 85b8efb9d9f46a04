/*
 * Serializable record of one item: name, epc, ref, status, nullable carrier.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class Equipment(val name: String, val epc: String, val ref: String, val status: EquipmentStatus, val carrier: String?)
