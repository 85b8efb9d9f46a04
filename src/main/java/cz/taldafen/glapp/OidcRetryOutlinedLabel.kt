/*
 * Shows the same Czech retry text as OidcRetryLabel, also as a RowScope extension.
 */
package cz.taldafen.glapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.OidcRetryOutlinedLabel() {
    Text(text = "Zkusit znovu")
}
