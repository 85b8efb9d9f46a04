/*
 * Serializable record of minimal and current version codes plus a URL.
 */
package cz.taldafen.updater

import kotlinx.serialization.Serializable

@Serializable
data class UpdateInformation(
    val minimalVersion: Int,
    val currentVersion: Int,
    val url: String,
)
