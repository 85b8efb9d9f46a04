/*
 * Serializable pack set record whose nullable name maps to key "Name".
 */
package cz.taldafen.glapp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PackSet(
    @SerialName("Name")
    val name: String?
)
