package cz.taldafen.glapp

import kotlinx.serialization.Serializable

/**
 * Screen for finding equipment
 */
@Serializable
data object ScreenFindEquipment
