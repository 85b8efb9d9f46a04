/*
 * Composable placeholder text suggesting a loopback server address with its port.
 */
package cz.taldafen.glapp.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val serverUrlPlaceholder: @Composable () -> Unit = { Text(text = "http://127.0.0.1:8080") }
