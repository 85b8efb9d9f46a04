/*
 * Serializable value that carries only an equipment id; the empty class body adds nothing to it.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class ScreenNewDefect(
    val equipmentId: String
) {

}
