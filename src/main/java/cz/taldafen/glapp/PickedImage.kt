/*
 * Plain pair of an image URI string and a name.
 */
package cz.taldafen.glapp

data class PickedImage(
    val uri: String,
    val name: String
)
