/*
 * Three room kinds whose serialized forms are the lowercase SerialName strings, not the constant
 * names.
 */
package cz.taldafen.glapp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RoomType {
    @SerialName("unpacked")
    UNPACKED,
    @SerialName("packed")
    PACKED,
    @SerialName("sterilization")
    STERILIZATION
}
