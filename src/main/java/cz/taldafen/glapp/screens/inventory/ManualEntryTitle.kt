/*
 * Composable lambda that renders one fixed title text with default styling.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val manualEntryTitle: @Composable () -> Unit = {
    Text("Ruční zadání")
}
