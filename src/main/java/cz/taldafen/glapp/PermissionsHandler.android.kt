/*
 * Android version of checkPermissions, built on Accompanist's multiple-permission state, which is
 * remembered across recompositions. When every permission is already held it returns a fixed
 * granted object; otherwise grantPermissions launches the system request.
 */
package cz.taldafen.glapp

import androidx.compose.runtime.Composable
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState

@OptIn(ExperimentalPermissionsApi::class)
@Composable
actual fun checkPermissions(permissions: List<String>): PermissionState {
    val state = rememberMultiplePermissionsState(permissions)

    // Reading allPermissionsGranted during composition ties which object is returned to the
    // remembered permission state.
    return if (state.allPermissionsGranted) {
        object : PermissionState {
            override fun grantPermissions() = Unit
            override val granted = true
        }
    } else {
        object : PermissionState {
            override var granted: Boolean = false

            override fun grantPermissions() {
                state.launchMultiplePermissionRequest()

                if (state.allPermissionsGranted) {
                    granted = true
                }
            }
        }
    }
}
