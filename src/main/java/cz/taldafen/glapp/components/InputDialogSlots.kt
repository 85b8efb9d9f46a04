/*
 * Holds two composable slot lambdas for an input dialog; the second draws nothing, for slots that
 * need no content.
 */
package cz.taldafen.glapp.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * A null description marks the icon as decorative, so screen readers skip it.
 */
internal val inputDialogSendIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = null) }

internal val inputDialogEmptyContent: @Composable () -> Unit = @Composable {
}
