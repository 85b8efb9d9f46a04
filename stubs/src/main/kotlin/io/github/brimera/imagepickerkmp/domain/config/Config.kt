// Stand-in for the image picker library io.github.brimera.imagepickerkmp (not served under this name).
package io.github.brimera.imagepickerkmp.domain.config

import io.github.brimera.imagepickerkmp.domain.models.CapturePhotoPreference
import io.github.brimera.imagepickerkmp.domain.models.PhotoResult

data class CameraCaptureConfig(val preference: CapturePhotoPreference)

data class ImagePickerConfig(
    val cameraConfig: CameraCaptureConfig,
    val onPhotoCaptured: (PhotoResult) -> Unit,
    val onError: (Throwable) -> Unit,
    val onDismiss: () -> Unit,
    val enableCrop: Boolean,
)
