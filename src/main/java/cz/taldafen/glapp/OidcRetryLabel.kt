/*
 * Fixed Czech retry text, declared as a RowScope extension for row-based content slots.
 */
package cz.taldafen.glapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.OidcRetryLabel() {
    Text(text = "Zkusit znovu")
}
