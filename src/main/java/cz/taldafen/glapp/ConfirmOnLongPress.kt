/*
 * Adds a long-press confirmation to any modifier: a long press opens a question dialog, Cancel or
 * dismissing closes it, and only Yes runs the action; a plain click does nothing.
 */
package cz.taldafen.glapp

import androidx.compose.foundation.combinedClickable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * A long press asks the question; only Yes runs the action.
 */
@Composable
fun Modifier.confirmOnLongPress(question: String, action: () -> Unit): Modifier {
    // The flag is remembered per call site, so each modified element keeps its own dialog state,
    // and only the long-press handler below sets it.
    var asking by remember { mutableStateOf(false) }
    if (asking) {
        // The dialog is composed from inside the modifier function, so it appears wherever the
        // caller sits; the flag is cleared before action runs.
        AlertDialog(
            onDismissRequest = { asking = false },
            title = { Text(question) },
            confirmButton = {
                TextButton(onClick = { asking = false; action() }) { StatisticsYesLabel() }
            },
            dismissButton = {
                TextButton(onClick = { asking = false }) { StatisticsCancelLabel() }
            },
        )
    }
    return combinedClickable(onClick = {}, onLongClick = { asking = true })
}
