/*
 * Shows one room's inventory scan: boxes listed with their counts, a top-bar button that opens a
 * search dialog for typing a box code, and a bottom button that leaves the room. The list, the box
 * names and the upload flag are StateFlows from InventoryViewModel, collected as state. Typed
 * codes go to viewModel.scanned and read tags to scannedRFID. With RFID on, the screen connects
 * the reader while resumed and forwards every tag epcReader emits. A failed upload shows a red
 * line above the list.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.taldafen.glapp.LocalNavHost
import cz.taldafen.glapp.components.EPCSearchBox
import cz.taldafen.glapp.epcReader
import cz.taldafen.glapp.rememberContext

/**
 * Inventory of a packed room: boxes entered by hand, and with RFID every tag the reader reads.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenInventoryComposable(inventoryId: String, useRFID: Boolean, locationName: String) {
    // The factory lambda runs only when the owner's store holds no InventoryViewModel yet, so a
    // later change of inventoryId or useRFID does not build a new one.
    val viewModel = viewModel<InventoryViewModel> { InventoryViewModel(inventoryId, useRFID) }
    val context = rememberContext()
    val navHost = LocalNavHost.current
    val scanned by viewModel.inventoryScanned.collectAsState()
    val boxNames by viewModel.boxNames.collectAsState()
    val failedPost by viewModel.failedPost.collectAsState()
    var manualEntry by remember { mutableStateOf(false) }

    // Both effects are keyed on Unit, so they start when this branch enters composition and are
    // not restarted on recomposition.
    if (useRFID) {
        // The reader is held only while the screen is resumed.
        LifecycleResumeEffect(Unit) {
            viewModel.connect(context)
            // onPauseOrDispose runs on pause as well as on leaving, so every resume calls connect
            // again after a disconnect.
            onPauseOrDispose {
                viewModel.disconnect()
            }
        }
        // This collector is tied to the composition, not to the resumed state. It keeps running
        // across pause and resume and is cancelled only when the screen leaves composition.
        LaunchedEffect(Unit) {
            epcReader.sharedFlow.collect { tag ->
                viewModel.scannedRFID(tag)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Skenování ($locationName)", fontWeight = FontWeight.Bold) },
                actions = { IconButton(onClick = { manualEntry = true }, content = manualEntryIcon) }
            )
        },
        bottomBar = {
            BottomAppBar(containerColor = MaterialTheme.colorScheme.surface) {
                // Ending the room scan only pops the back stack; this screen makes no call to the
                // view model before leaving.
                Button(
                    onClick = { navHost.popBackStack() },
                    modifier = Modifier.fillMaxWidth(),
                    content = endRoomScanLabel
                )
            }
        }
    ) { scaffoldPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(scaffoldPadding)) {
            // The warning follows the failedPost flow, so it appears and disappears as the view
            // model changes that value.
            if (failedPost) {
                Text(
                    "Odeslání na server selhalo",
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = MaterialTheme.colorScheme.error
                )
            }
            // weight(1f) gives the list the height left over after the optional warning line.
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f).padding(8.dp)) {
                // Each entry splits into boxId and count. The headline falls back to the raw boxId
                // until boxNames has a name, so a box is listed before its name arrives. For
                // example, a box entered twice shows its name or id, the id below it, and 2×.
                items(scanned) { (boxId, count) ->
                    ListItem(
                        headlineContent = { Text(boxNames[boxId] ?: boxId) },
                        supportingContent = { Text(boxId) },
                        trailingContent = { Text("$count×") }
                    )
                }
            }
        }
    }

    if (manualEntry) {
        AlertDialog(
            onDismissRequest = { manualEntry = false },
            title = manualEntryTitle,
            text = {
                EPCSearchBox({ boxId ->
                    viewModel.scanned(boxId)
                    // The dialog closes once a code is accepted, so each opening adds one scan.
                    // confirmButton is empty because picking in the search box is the only way to
                    // submit.
                    manualEntry = false
                }, autofocus = true)
            },
            confirmButton = emptyContent
        )
    }
}
