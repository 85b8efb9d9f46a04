/*
 * Shows a single-line EPC text field that hands the typed string to onConfirm, through either the
 * keyboard's search action or a trailing button. The text is kept in remembered state inside this
 * composable. Optional autofocus focuses the field and opens the soft keyboard when the field
 * first appears.
 */
package cz.taldafen.glapp.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * The text argument only replaces the field's label; the field always starts empty.
 */
@Composable
fun EPCSearchBox(
    onConfirm: (String) -> Unit,
    text: String? = null,
    autofocus: Boolean = false,
) {
    // This value survives recomposition and is never cleared here, so the typed text stays after
    // onConfirm runs.
    var search by remember { mutableStateOf("") }
    val focus = if (autofocus) remember { FocusRequester() } else null

    if (autofocus) {
        val keyboardController = LocalSoftwareKeyboardController.current
        // Because the key is Unit, this runs once on first composition rather than on every
        // recomposition.
        LaunchedEffect(Unit) {
            focus?.requestFocus()
            keyboardController?.show()
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val shape = RoundedCornerShape(12.dp)

        OutlinedTextField(
            value = search,
            onValueChange = { search = it },
            modifier = Modifier
                .weight(1f)
                .focusRequester(focus),
            label = { Text(text ?: "Enter EPC") },
            trailingIcon = {
                if (search.isNotEmpty()) {
                    // The button appears only for non-empty input, while the keyboard search
                    // action below calls onConfirm even with an empty string.
                    IconButton(onClick = { onConfirm(search) }, content = epcSearchIcon)
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = { onConfirm(search) }
            ),
            singleLine = true,
            shape = shape
        )
        // Adds 8 dp after the field at the end of the row, since the field's weight gives it all
        // the remaining width.
        Spacer(modifier = Modifier.width(8.dp))
    }
}

// Attaches the focus requester only when one is given.
private fun Modifier.focusRequester(focus: FocusRequester?) =
    if (focus == null) this else this.then(Modifier.focusRequester(focus))
