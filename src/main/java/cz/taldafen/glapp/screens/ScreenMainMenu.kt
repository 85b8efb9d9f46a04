/*
 * Builds the app's main menu screen: a top bar whose only action opens the settings screen, and a
 * scrolling list with one item per entry of menuRecords. Each item shows its record's name and
 * description. Tapping an item navigates to that record's "path" value. The records are
 * string-keyed maps, so each one must supply "name" and "description" as strings and a "path"
 * entry, or building or tapping its item fails at runtime. The list order, and so the on-screen
 * order, follows the array order.
 */
package cz.taldafen.glapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cz.taldafen.glapp.EpcScreen
import cz.taldafen.glapp.LocalNavHost
import cz.taldafen.glapp.ScreenChooseRoom
import cz.taldafen.glapp.ScreenFindBox
import cz.taldafen.glapp.ScreenFindEquipment
import cz.taldafen.glapp.ScreenSettings
import cz.taldafen.glapp.components.MenuNavigationItem

/**
 * Menu structure – each entry has a name, a target screen and a description.
 */
val menuRecords = arrayOf(
    mapOf(
        "name" to "Inventura",
        "path" to ScreenChooseRoom,
        "description" to "Inventura čipovaných nástrojů"
    ),
    mapOf(
        "name" to "Najít box",
        "path" to ScreenFindBox,
        "description" to "Kontrola obsahu boxu podle jeho čipu"
    ),
    mapOf(
        "name" to "Požadavek na opravu",
        "path" to ScreenFindEquipment,
        "description" to "Nahlášení vadného nástroje s fotografiemi"
    ),
    mapOf(
        "name" to "Skenovat vše",
        "path" to EpcScreen,
        "description" to "Seznam všech čipů v dosahu čtečky"
    ),
)

/**
 * ScreenMainMenu – top bar with a settings button, and one item per menu record.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenMainMenuComposable() {

    // Read once per composition and captured by both the settings button and every menu item's
    // click handler, so all navigation goes through the same host.
    val navHost = LocalNavHost.current

    // The padding the Scaffold hands to content is applied to the list so the first item is not
    // drawn under the top bar; the bottom bar is deliberately empty.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                actions = {
                    IconButton(
                        onClick = {
                            navHost.navigate(ScreenSettings)
                        },
                    ) {
                        // The description gives accessibility services a label for this icon-only
                        // button.
                        Icon(Icons.Default.Settings, contentDescription = "Settings")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        bottomBar = { },
        content = { padding ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Items are emitted in array order without keys, so the four records appear top to
                // bottom as declared.
                items(menuRecords) { record ->
                    MenuNavigationItem(record["name"] as String, record["description"] as String) {
                        /**
                         * getValue throws if a record has no "path" key, unlike the casts above,
                         * which fail when "name" or "description" is missing or not a String.
                         */
                        navHost.navigate(record.getValue("path"))
                    }
                }
            }
        },
    )
}
