// Stand-in for the image picker library io.github.brimera.imagepickerkmp (not served under this
// name): the members the app calls, doing the work with the phone's own camera and gallery.
package io.github.brimera.imagepickerkmp.domain.models

/**
 * A picture taken with the camera, as a file:// uri of its copy in the app's cache.
 */
data class PhotoResult(val uri: String)

/**
 * A picture picked from the gallery, as a file:// uri of its copy in the app's cache.
 */
data class GalleryPhotoResult(val uri: String, val fileName: String?)

enum class MimeType(val value: String) {
    IMAGE_JPEG("image/jpeg"),
    IMAGE_PNG("image/png"),
}

enum class CapturePhotoPreference { BALANCED }
