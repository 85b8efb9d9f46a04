/*
 * Serializable value that pairs a box id with its name, with only the members a data class
 * generates.
 */
package cz.taldafen.glapp

import kotlinx.serialization.Serializable

@Serializable
data class ScreenScanContentsBox(
    val boxId: String,
    val boxName: String
) {

}
