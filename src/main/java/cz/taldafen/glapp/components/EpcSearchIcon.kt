/*
 * Reusable composable slot that draws the auto-mirrored Send arrow but is announced to screen
 * readers as Search.
 */
package cz.taldafen.glapp.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val epcSearchIcon: @Composable () -> Unit = { Icon(
    imageVector = Icons.AutoMirrored.Filled.Send,
    contentDescription = "Search"
) }
