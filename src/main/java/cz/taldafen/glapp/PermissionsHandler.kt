/*
 * Declares the per-platform permission check whose result WithNeededPermissions reads.
 */
package cz.taldafen.glapp

import androidx.compose.runtime.Composable

@Composable
expect fun checkPermissions(permissions: List<String>): PermissionState
