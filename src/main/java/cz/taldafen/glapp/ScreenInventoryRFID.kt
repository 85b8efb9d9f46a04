/*
 * Serializable value that holds an inventory id together with its location name and room name.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class ScreenInventoryRFID (
    val inventoryId: String,
    val locationName: String,
    val roomName: String
)
