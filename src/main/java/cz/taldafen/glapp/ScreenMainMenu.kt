/*
 * Serializable singleton with no fields; as a data object, its equality and toString come from its
 * name.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data object ScreenMainMenu {

}
