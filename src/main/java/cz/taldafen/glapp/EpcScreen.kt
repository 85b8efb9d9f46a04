/*
 * Field-less serializable singleton, so every use serializes to the same value.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data object EpcScreen
