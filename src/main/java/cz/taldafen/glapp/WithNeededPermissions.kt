package cz.taldafen.glapp

import android.Manifest
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable

/**
 * Shows content once the permissions the app needs are granted, until then a button asking for
 * them.
 */
@Composable
fun WithNeededPermissions(content: @Composable () -> Unit) {
    val permissions = checkPermissions(listOf(Manifest.permission.CAMERA))
    if (permissions.granted) {
        content()
    } else {
        Button(onClick = { permissions.grantPermissions() }) {
            GrantPermissionsLabel()
        }
    }
}
