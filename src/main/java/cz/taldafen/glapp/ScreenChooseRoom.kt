package cz.taldafen.glapp

import kotlinx.serialization.Serializable

/**
 * Screen for choosing a room
 */
@Serializable
data object ScreenChooseRoom
