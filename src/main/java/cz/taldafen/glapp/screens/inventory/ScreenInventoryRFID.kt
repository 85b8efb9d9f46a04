/*
 * Shows a live list of items found by RFID scanning in one room and lets the user set a count for
 * any row. Tags emitted by the shared reader flow go into the view model, and its state flows
 * drive the list and the enabled state of the buttons. The reader connection follows the
 * lifecycle: each resume sets the room, syncs state and connects, and each pause or dispose
 * disconnects. Tapping a row opens a numeric dialog, and confirming it sends an override request
 * for that item's ref at the current location.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel

import co.touchlab.kermit.Logger

import cz.taldafen.glapp.UnpackedItemSummary
import cz.taldafen.glapp.UnpackedOverrideRequest
import cz.taldafen.glapp.epcReader
import cz.taldafen.glapp.LocalNavHost
import cz.taldafen.glapp.rememberContext
import cz.taldafen.glapp.components.NumericInputDialog

/**
 * Both locationName and roomName are passed in: locationName is sent to the view model and in
 * override requests, while roomName only appears in the title.
 */
@Composable
fun ScreenInventoryRFIDComposable(
    inventoryId: String,
    locationName: String,
    roomName: String
) {
    // The factory lambda runs only when the view model store has no instance yet, so the existing
    // view model is reused across recompositions and configuration changes.
    val viewModel = viewModel<InventoryRFIDViewModel> {
        InventoryRFIDViewModel(inventoryId = inventoryId)
    }
    val context = rememberContext()

    // Holds the row whose count dialog is open, and null means no dialog. Plain remember keeps it
    // only while this composition lives, so the open dialog is lost if the activity is recreated.
    val overrideDialog = remember { mutableStateOf<UnpackedItemSummary?>(null) }

    // Reading .value of these states in the layout below makes those parts recompose when the view
    // model emits.
    val scanning = viewModel.scanning.collectAsState()
    val loadingEPC = viewModel.loadingEPC.collectAsState()
    val scanned = viewModel.scanned.collectAsState()
    val epcScanListState = rememberLazyListState()

    val navHost = LocalNavHost.current

    // Keyed on Unit, this collection starts once and runs until the composable leaves composition.
    // It does not follow the pause and resume cycle below.
    LaunchedEffect(Unit) {
        epcReader.sharedFlow.collect { tag ->
            viewModel.scannedRFID(tag)
        }
    }

    // Keyed on the list size, so it runs when rows are added or removed but not when only a count
    // inside a row changes.
    LaunchedEffect(scanned.value.size) {
        epcScanListState.animateScrollToItem(0)
    }

    // Each time the lifecycle reaches RESUMED these three calls run in this order. The reader is
    // therefore connected only between resume and the next pause or dispose.
    LifecycleResumeEffect(Unit) {
        viewModel.setRoom(locationName)
        viewModel.syncInventoryState()
        viewModel.connect(context)

        onPauseOrDispose {
            viewModel.disconnect()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        """Skenování ($roomName)""",
                        fontWeight = FontWeight.Bold
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        bottomBar = {
            BottomAppBar(containerColor = MaterialTheme.colorScheme.surface) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 18.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Disabled while a scan or EPC load is running, so the scan cannot be started
                    // twice.
                    Button(
                        content = { Text("Skenovat")},
                        enabled = !scanning.value && !loadingEPC.value,
                        modifier = Modifier.weight(1f),
                        onClick = {
                            viewModel.toggleScan()
                        }
                    )
                    Spacer(Modifier.width(16.dp))
                    // Unlike the scan button, this one stays enabled while a scan runs. It only
                    // leaves the screen.
                    Button(
                        content = { Text("Kontrola")},
                        enabled = !loadingEPC.value,
                        onClick = {
                            navHost.popBackStack()
                        }
                    )
                }
            }
        }
    ) { scaffoldPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(scaffoldPadding)
                .background(MaterialTheme.colorScheme.background)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                LazyColumn(
                    state = epcScanListState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp)
                        .weight(1f, true)
                ) {
                    // No key is given, so rows are tracked by position in the list.
                    items(scanned.value) { item ->
                        ScreenInventoryRFIDItem(
                            item = item,
                            onOverride = {
                                overrideDialog.value = item
                            },
                        )
                    }
                }
            }
        }

        // The dialog is composed only while an item is selected. Inside it, it is that selected
        // item.
        overrideDialog.value?.let {
            // The first lambda receives the entered count and the second only clears the
            // selection. The item's current count is passed as the last argument.
            NumericInputDialog(
                { count ->
                    Logger.d("SENDING")
                    // The request carries locationName, not the displayed roomName.
                    viewModel.sendOverride(
                        UnpackedOverrideRequest(
                            ref = it.ref,
                            location = locationName,
                            count = count
                        )
                    )
                    // Clearing the selection removes the dialog on the next recomposition. This
                    // happens right after sendOverride returns, without waiting for any result
                    // from it.
                    overrideDialog.value = null
                },
                { overrideDialog.value = null },
                "Počet",
                it.name,
                it.count
            )
        }
    }
}

/**
 * One summary row; a tap asks for the count to set instead of the scanned one.
 */
@Composable
private fun ScreenInventoryRFIDItem(item: UnpackedItemSummary, onOverride: () -> Unit) {
    ListItem(
        headlineContent = { Text(item.name) },
        supportingContent = { Text(item.ref) },
        trailingContent = {
            Column(horizontalAlignment = Alignment.End) {
                // The scanned count is always shown, and a set override is added below it. For
                // example, count 5 with countOverride 3 shows "5" and "Počet: 3".
                Text("${item.count}", fontWeight = FontWeight.Bold)
                // A negative override means none is set.
                if (item.countOverride >= 0) {
                    Text("Počet: ${item.countOverride}", color = MaterialTheme.colorScheme.primary)
                }
            }
        },
        modifier = Modifier.clickable(onClick = onOverride)
    )
}
