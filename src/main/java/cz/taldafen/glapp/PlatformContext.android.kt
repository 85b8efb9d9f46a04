/*
 * Wraps an Android Context for shared code and opens URLs by starting an ACTION_VIEW activity for
 * the parsed URI. rememberContext hands over the application context, which is not an Activity, so
 * openUrl adds the new-task flag.
 */
package cz.taldafen.glapp

import android.content.Context
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

actual class PlatformContext(val context: Context)

@Composable
actual fun rememberContext(): PlatformContext {
    val context = LocalContext.current.applicationContext
    return PlatformContext(context)
}

actual fun PlatformContext.openUrl(url: String) = context.openUrl(url)

private fun Context.openUrl(url: String) {
    // A non-activity context needs a new task to start an activity
    val flags = when (this) {
        is Activity -> 0
        else -> Intent.FLAG_ACTIVITY_NEW_TASK
    }

    // Assigning flags replaces any already set, and the started activity is also kept out of
    // recents.
    val intent = Uri.parse(url)
        .toIntent().apply { this.flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or flags }

    // Throws ActivityNotFoundException if nothing handles the URI.
    startActivity(intent)
}

private fun Context.canOpen(url: String) = Uri.parse(url)
    .toIntent()
    .resolveActivity(packageManager) != null

private fun Uri.toIntent() = Intent(
    Intent.ACTION_VIEW,
    this
)
