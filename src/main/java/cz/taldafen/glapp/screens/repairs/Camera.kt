/*
 * Serializable singleton with no members, so kotlinx.serialization encodes it without fields.
 */
package cz.taldafen.glapp.screens.repairs

import kotlinx.serialization.Serializable

@Serializable
object Camera
