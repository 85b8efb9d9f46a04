/*
 * Shows the user an update prompt chosen from the result of rememberUpdateState. A required update
 * covers the screen with an Overlay that the user cannot close. A recommended or available update
 * shows a bottom sheet instead, and once the user dismisses it, a remembered flag keeps it hidden.
 * Both prompts open the update URL through the context.
 */
package cz.taldafen.updater

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import cz.taldafen.build.Application
import cz.taldafen.glapp.components.MessageScreen
import cz.taldafen.glapp.openUrl
import cz.taldafen.glapp.rememberContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UpdateUI() {
    // The check uses the app's own version code. Any state other than UpdateAvailable renders
    // nothing.
    val updateState = rememberUpdateState(versionCode = Application.versionCode, updateServer = "https://app.example/update.json")


    val context = rememberContext()

    // Set once the user dismisses the optional update sheet
    val isAvailableSheetClosed = remember {
        // Plain remember keeps this flag only while UpdateUI stays in the composition. It is not
        // saved, so the sheet can appear again after the activity is recreated.
        mutableStateOf(false)
    }
    // With partial expansion skipped, the sheet opens straight to its fully expanded state.
    val modalBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    if (updateState is UpdateAvailable) {
        when (updateState.type) {
            UpdateType.REQUIRED -> {
                Overlay {
                    // The lambda is keyed on context and state, so MessageScreen gets the same
                    // instance until one of them changes.
                    val update = remember(context, updateState) {
                        {
                            context.openUrl(updateState.url)
                        }
                    }
                    MessageScreen(
                        text = "Je potřeba aktualizovat na vyšší verzi",
                        buttonText = "Aktualizovat",
                        icon = Icons.Default.Info,
                        onClick = update
                    )
                }
            }
            // Both non-required types share the same dismissible sheet and only differ from
            // REQUIRED in being skippable.
            UpdateType.RECOMMENDED, UpdateType.AVAILABLE -> {

                // After dismissal the flag stays true, so later recompositions with a new
                // UpdateAvailable state still show nothing.
                if (!isAvailableSheetClosed.value) {
                    ModalBottomSheet(
                        onDismissRequest = {
                            isAvailableSheetClosed.value = true
                        },
                        sheetState = modalBottomSheetState,
                        properties = ModalBottomSheetProperties()
                    ) {
                        // The fixed 300 dp height gives MessageScreen a bounded area inside the
                        // sheet.
                        Box(modifier = Modifier.fillMaxWidth().height(300.dp)) {
                            val update = remember(context, updateState) {
                                {
                                    context.openUrl(updateState.url)
                                }
                            }
                            MessageScreen(
                                text = "Je k dispozici aktualizace",
                                buttonText = "Aktualizovat",
                                icon = Icons.Default.Info,
                                onClick = update
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun Overlay(content: @Composable () -> Unit) {
    // The empty dismiss callback and the disabled back and outside-click dismissal mean only the
    // caller can remove the dialog, by no longer composing it. Turning off the platform default
    // width lets it span the full screen.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The opaque theme background hides the UI beneath the dialog.
        Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            content()
        }
    }

}
