/*
 * Row-scoped composable lambda rendering one fixed label text.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The text is capped at one line via maxLines.
 */
val closeRoomLabel: @Composable RowScope.() -> Unit = {
    Text("Uzavřít místnost", maxLines = 1)
}
