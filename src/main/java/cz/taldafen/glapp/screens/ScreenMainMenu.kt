package cz.taldafen.glapp.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import cz.taldafen.glapp.LocalNavHost
import cz.taldafen.glapp.ScreenChooseRoom
import cz.taldafen.glapp.ScreenSettings

/**
 * Menu structure – each entry has a name, a target screen and a description.
 */
val menuRecords = arrayOf(
    mapOf(
        "name" to "Inventura",
        "path" to ScreenChooseRoom,
        "description" to "Inventura čipovaných nástrojů"
    ),
)

/**
 * ScreenMainMenu – top bar with a settings button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenMainMenuComposable() {

    // The nav host can be null; the safe call below then makes the settings button do nothing.
    val navHost = LocalNavHost.current

    // Only the top bar draws anything here: bottomBar and content are empty lambdas, so
    // menuRecords are not shown by this screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                actions = {
                    IconButton(
                        onClick = {
                            navHost?.navigate(ScreenSettings)
                        },
                    ) {
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        bottomBar = { },
        content = { },
    )
}
