/*
 * Supplies the Android side of the shared picker functions. ImagePicker opens a gallery picker
 * limited to JPEG and PNG and maps each result to a PickedImage. ImageTaker opens the camera
 * launcher and wraps the captured photo the same way. readFile exposes a local file as a Ktor byte
 * channel. Error and dismiss callbacks pass straight through to the library launchers.
 */
package cz.taldafen.glapp

import androidx.compose.runtime.Composable
import io.github.brimera.imagepickerkmp.domain.config.CameraCaptureConfig
import io.github.brimera.imagepickerkmp.domain.config.ImagePickerConfig
import io.github.brimera.imagepickerkmp.domain.models.CapturePhotoPreference
import io.github.brimera.imagepickerkmp.domain.models.GalleryPhotoResult
import io.github.brimera.imagepickerkmp.domain.models.MimeType
import io.github.brimera.imagepickerkmp.domain.models.PhotoResult
import io.github.brimera.imagepickerkmp.presentation.ui.components.GalleryPickerLauncher
import io.github.brimera.imagepickerkmp.presentation.ui.components.ImagePickerLauncher
import io.ktor.util.cio.readChannel
import io.ktor.utils.io.ByteReadChannel
import java.io.File

@Composable
actual fun ImagePicker(
    onImagesPicked: (List<PickedImage>) -> Unit,
    onError: (Throwable) -> Unit,
    onDismiss: () -> Unit
) {
    GalleryPickerLauncher(
        { photos: List<GalleryPhotoResult> -> onImagesPicked(photos.map { PickedImage(it.uri, it.fileName ?: "NoName") }) },
        onError,
        onDismiss,
        true,
        listOf(MimeType.IMAGE_JPEG, MimeType.IMAGE_PNG),
    )
}

@Composable
actual fun ImageTaker(
    onImageTaken: (PickedImage) -> Unit,
    onError: (Throwable) -> Unit,
    onDismiss: () -> Unit
) {
    val config = CameraCaptureConfig(
        CapturePhotoPreference.BALANCED,
    )
    ImagePickerLauncher(
        config = ImagePickerConfig(
            cameraConfig = config,
            onPhotoCaptured = { photo: PhotoResult -> onImageTaken(PickedImage(photo.uri, "NoName")) },
            onError = onError,
            onDismiss = onDismiss,
            enableCrop = false,
        )
    )
}

/**
 * The string goes to File, so it is read as a filesystem path.
 */
actual fun readFile(fileUrl: String): ByteReadChannel{
    return File(fileUrl).readChannel()
}
