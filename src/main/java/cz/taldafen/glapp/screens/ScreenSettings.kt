/*
 * Settings screen: a Scaffold whose top bar, bottom bar and content are empty.
 */
package cz.taldafen.glapp.screens

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

@Composable
fun ScreenSettingsComposable() {
    Scaffold(
        topBar = { },
        bottomBar = { },
        content = { }
    )
}
