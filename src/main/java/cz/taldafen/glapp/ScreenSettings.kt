/*
 * Serializable singleton with no fields; as a data object, its toString returns its simple name.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data object ScreenSettings {

}
