/*
 * A serializable record of a named location, its RoomType and its dependency names.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class Location(
    val name: String,
    val type: RoomType,
    val dependencies: List<String>,
)
