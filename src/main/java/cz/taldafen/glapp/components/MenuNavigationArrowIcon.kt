/*
 * Composable slot showing a forward arrow tinted with the theme's primary colour, read from
 * MaterialTheme when it composes; the null description keeps screen readers silent.
 */
package cz.taldafen.glapp.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal val menuNavigationArrowIcon: @Composable () -> Unit = @Composable { Icon(
    imageVector = Icons.Default.ArrowForward,
    contentDescription = null,
    tint = MaterialTheme.colorScheme.primary
) }
