package cz.taldafen.glapp

import androidx.compose.runtime.Composable
import io.ktor.utils.io.ByteReadChannel

/**
 * Picks images from the gallery.
 */
@Composable
expect fun ImagePicker(
    onImagesPicked: (List<PickedImage>) -> Unit,
    onError: (Throwable) -> Unit,
    onDismiss: () -> Unit
)

/**
 * Takes one picture with the camera.
 */
@Composable
expect fun ImageTaker(
    onImageTaken: (PickedImage) -> Unit,
    onError: (Throwable) -> Unit,
    onDismiss: () -> Unit
)

expect fun readFile(fileUrl: String): ByteReadChannel
