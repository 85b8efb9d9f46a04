/*
 * Carries an inventory id, room name and RFID flag as serializable data.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class ScreenInventory(val inventoryId: String, val useRFID: Boolean, val roomName: String)
