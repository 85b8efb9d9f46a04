// Stand-in for the image picker library io.github.brimera.imagepickerkmp (not served under this
// name): the camera through ACTION_IMAGE_CAPTURE into a FileProvider file, the gallery through the
// system's document picker; every result is handed back as a file:// uri of a copy in the cache.
package io.github.brimera.imagepickerkmp.presentation.ui.components

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import io.github.brimera.imagepickerkmp.domain.config.ImagePickerConfig
import io.github.brimera.imagepickerkmp.domain.models.GalleryPhotoResult
import io.github.brimera.imagepickerkmp.domain.models.MimeType
import io.github.brimera.imagepickerkmp.domain.models.PhotoResult
import java.io.File
import java.util.UUID

private fun cacheFile(context: Context, name: String): File =
    File(context.cacheDir, "images").apply { mkdirs() }.resolve(name)

@Composable
fun ImagePickerLauncher(config: ImagePickerConfig) {
    val context = LocalContext.current
    val file = remember { cacheFile(context, "photo-${UUID.randomUUID()}.jpg") }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken && file.length() > 0) config.onPhotoCaptured(PhotoResult(Uri.fromFile(file).toString()))
        else config.onDismiss()
    }
    LaunchedEffect(Unit) {
        try {
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.imagepicker.provider", file)
            launcher.launch(uri)
        } catch (e: Exception) {
            config.onError(e)
        }
    }
}

@Composable
fun GalleryPickerLauncher(
    onPhotosSelected: (List<GalleryPhotoResult>) -> Unit,
    onError: (Throwable) -> Unit,
    onDismiss: () -> Unit,
    allowMultiple: Boolean,
    mimeTypes: List<MimeType>,
) {
    val context = LocalContext.current
    val copy: (List<Uri>) -> Unit = { uris ->
        try {
            if (uris.isEmpty()) onDismiss()
            else onPhotosSelected(uris.map { copyToCache(context, it) })
        } catch (e: Exception) {
            onError(e)
        }
    }
    val many = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { copy(it) }
    val one = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { copy(listOfNotNull(it)) }
    LaunchedEffect(Unit) {
        val types = mimeTypes.map { it.value }.toTypedArray()
        if (allowMultiple) many.launch(types) else one.launch(types)
    }
}

private fun copyToCache(context: Context, uri: Uri): GalleryPhotoResult {
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    } ?: uri.lastPathSegment
    val file = cacheFile(context, "${UUID.randomUUID()}-${name ?: "image"}")
    context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    return GalleryPhotoResult(Uri.fromFile(file).toString(), name)
}
