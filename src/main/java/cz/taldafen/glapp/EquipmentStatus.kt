/*
 * Four item states, each serialized as the lowercase name given by SerialName.
 */
package cz.taldafen.glapp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EquipmentStatus {
    @SerialName("found") FOUND,
    @SerialName("missing") MISSING,
    @SerialName("extra") EXTRA,
    @SerialName("unknown") UNKNOWN,
}
