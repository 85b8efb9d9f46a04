package cz.taldafen.glapp

import kotlinx.serialization.Serializable

/**
 * Allows finding of a Box
 */
@Serializable
data object ScreenFindBox
