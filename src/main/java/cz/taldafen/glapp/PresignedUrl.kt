/*
 * Serializable pair of url and key strings, both required when decoding.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class PresignedUrl(val url: String, val key: String)
