/*
 * Renders a titled card with one checkbox row per option. Checked marks are read from value, and
 * each tap on a row reports that issue to onStateChange.
 */
package cz.taldafen.glapp.screens.repairs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Stateless: each tap hands the issue to onStateChange, and the caller decides what is checked.
 */
@Composable
fun IssuesSelector(
    issuesOptions: List<String>,
    value: Set<String>,
    onStateChange: (String) -> Unit,
) {
    DefaultCard {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top) {
            Text("Observed Issues", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.titleMedium)
            // Rows follow the order of issuesOptions, so an entry of value that is not among the
            // options is never shown.
            issuesOptions.forEach { issue ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(issue in value, role = Role.Checkbox) { onStateChange(issue) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The Checkbox has no click handler of its own, so the Row's toggleable is the
                    // single touch target. Accessibility then sees one checkbox per row instead of
                    // two.
                    Checkbox(checked = issue in value, onCheckedChange = null)
                    Text(issue, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}
