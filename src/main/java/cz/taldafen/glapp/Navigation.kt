/*
 * Holds one navigation destination: its route object, icon and label text.
 */
package cz.taldafen.glapp

import androidx.compose.ui.graphics.vector.ImageVector

data class Navigation(
    val route: Any,
    val icon: ImageVector,
    val text: String,
)
