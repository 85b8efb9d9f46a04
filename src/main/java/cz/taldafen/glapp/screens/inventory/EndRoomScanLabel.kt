/*
 * Row-scoped composable lambda rendering one fixed label text.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * No maxLines limit is set here, so long text can wrap.
 */
val endRoomScanLabel: @Composable RowScope.() -> Unit = {
    Text("Ukončit skenování místnosti")
}
