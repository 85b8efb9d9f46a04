/*
 * Shows a screen that, on platforms supporting EPC reading, gathers every distinct tag id emitted
 * by the shared reader flow and lists them, with buttons to toggle scanning, clear the ids and
 * print them. The view model connects each time the screen resumes and disconnects on pause or
 * disposal; other platforms get a centred notice.
 */
package cz.taldafen.glapp.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel

import cz.taldafen.glapp.PlatformInfo
import cz.taldafen.glapp.epcReader
import cz.taldafen.glapp.rememberContext

@Composable
fun ScreenScanAllRfidComposable() {
    val ctx = rememberContext()
    // A snapshot-backed set, so a tag read repeatedly appears once and each new id recomposes the
    // list.
    val ids = remember { mutableStateSetOf<String>() }
    if (PlatformInfo.supportEPC) {
        viewModel { ScreenScanAllViewModel() }.apply {
            // Reconnects after every return to RESUMED, so the reader is released while the app is
            // backgrounded.
            LifecycleResumeEffect(Unit) {
                connect(ctx)
                onPauseOrDispose {
                    disconnect()
                }
            }
            // Collects for as long as this screen stays composed.
            LaunchedEffect(Unit) {
                epcReader.sharedFlow.collect {
                    ids.add(it.id)
                }
            }

            with(state.collectAsState()) {
                Column {
                    Button(onClick = { changeScanState() }) {
                        // Shows the view model's scan state only once the shared reader reports
                        // itself initialized.
                        Text(if (epcReader.initialized) "$value" else "Initializing")
                    }
                    Button(onClick = {
                        ids.clear()
                    }) {
                        Text("Reset")
                    }
                    // Exporting prints each id on its own line to standard output.
                    Button(onClick = {
                        ids.forEach(::println)
                    }) {
                        Text("Export")
                    }
                    LazyColumn {
                        // Copies the set into a list, because items takes a list.
                        val ids = ids.toList()
                        items(ids) { item ->
                            Text(item)
                        }
                    }
                }
            }
        }
    } else {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("This platform does not support epc reader")
        }
    }
}
