/*
 * Wraps the whole app content in WithNeededPermissions, passing it as the trailing content lambda.
 */
package cz.taldafen.glapp

import androidx.compose.runtime.Composable

@Composable
fun AppPermissionsGate() {
    WithNeededPermissions {
        AppContent()
    }
}
