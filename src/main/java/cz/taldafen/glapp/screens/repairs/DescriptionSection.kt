/*
 * Shows a card titled for a detailed description, holding a full-width outlined text field with a
 * gray hint that appears while the field is empty.
 */
package cz.taldafen.glapp.screens.repairs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun DescriptionSection(
    description: String,
    onChange: (String) -> Unit,
) {
    DefaultCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Detailed Description", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.titleMedium)
            // The field is controlled: it shows only the description argument, and each edit goes
            // unfiltered to onChange, so the caller must store the new text and recompose or
            // typing has no visible effect; minLines keeps at least four rows even when empty.
            OutlinedTextField(
                value = description,
                onValueChange = onChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(text = "Describe the problem...", color = Color.Gray) },
                minLines = 4,
                shape = RoundedCornerShape(16.dp),
            )
        }
    }
}
