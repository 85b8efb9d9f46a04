/*
 * Composable lambda that draws the Material PanToolAlt icon from the default icon set.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PanToolAlt
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Accessibility services announce this icon by its contentDescription "Add".
 */
val manualEntryIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.PanToolAlt,
        contentDescription = "Add"
    )
}
