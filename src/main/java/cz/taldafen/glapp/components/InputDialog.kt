/*
 * Shows a modal dialog that asks for one integer, keeps the typed text in a remembered text field
 * state and passes the parsed value to the caller's callback. Confirmation comes from the trailing
 * check icon or the keyboard's Go action, and both run one shared lambda.
 */
package cz.taldafen.glapp.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.KeyboardActionHandler
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

@Composable
fun NumericInputDialog(
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit,
    label: String,
    description: String,
    default: Int? = null
) {
    // The default value fills the field with all of its text selected, so typing replaces it; a
    // default of 42 gives the text "42" with selection 0..2, and null gives an empty field.
    val state = rememberTextFieldState(default?.toString() ?: "", TextRange(0, default?.toString()?.length ?: 0))
    val focusRequester = remember { FocusRequester() }
    // Confirms only when the entered text parses as an integer
    val confirm: () -> Unit = remember(state, onConfirm) {{
        // The dialog does not close itself here, so the caller decides whether to dismiss after
        // onConfirm.
        state.text.toString().toIntOrNull()?.let { onConfirm(it) }
    }}

    // Read again on each recomposition; "-7" is valid, while "", "1.5" and values outside the Int
    // range are not.
    val isValid = state.text.toString().toIntOrNull() != null

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(description) },
        text = {
            OutlinedTextField(
                lineLimits = TextFieldLineLimits.SingleLine,
                state = state,
                isError = state.text.isNotEmpty() && !isValid,
                modifier = Modifier.focusRequester(focusRequester),
                label = { Text(label) },
                trailingIcon = {
                    if (isValid) {
                        IconButton(confirm) {
                            Icon(Icons.Default.Check,"")
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Go,
                    showKeyboardOnFocus = true
                ),
                onKeyboardAction = KeyboardActionHandler { confirm() }
            )
            LaunchedEffect(Unit) {
                // Runs once after the dialog content first composes, so the field takes focus and
                // the number keyboard opens.
                focusRequester.requestFocus()
            }
        },
        confirmButton = {},
    )
}
