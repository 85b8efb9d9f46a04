package cz.taldafen.glapp.epcdrivers

/**
 * Immutable holder for a single EPC tag event.
 *
 * @property id Tag identifier string.
 * @property rssi Signal strength as text, empty when unknown.
 */
data class EpcTag(
    val id: String,
    val rssi: String = "",
)
