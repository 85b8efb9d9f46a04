/*
 * Shows an EPC scan control that displays reader setup status or a scan toggle, and forwards each
 * tag accepted by the caller's filter. The composable gets a ScreenFindEquipmentModel, connects it
 * on resume, disconnects it on pause or disposal, and collects its scannedEpcTag flow while it
 * stays composed. The button label follows the model's scanning flow.
 */
package cz.taldafen.glapp.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import co.touchlab.kermit.Logger
import cz.taldafen.glapp.EpcTag
import cz.taldafen.glapp.PlatformInfo
import cz.taldafen.glapp.epcReader
import cz.taldafen.glapp.rememberContext

private val log = Logger.withTag("SingleItemScan")

/**
 * Platform-agnostic EPC RFID scanning component.
 *
 * - filter: a tag it rejects is not passed on
 * - onScanned: called with each EpcTag reported by the reader that the filter accepts
 */
@Composable
fun SingleItemEpcScan(
    filter: (EpcTag) -> Boolean = { true },
    onScanned: (EpcTag) -> Unit
) {
    // Returning here, before the effects are set up, means unsupported platforms never connect the
    // model or collect tags.
    if (!PlatformInfo.supportEPC) {
        Text(
            text = "This platform does not support EPC reader",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyLarge
        )
        return
    }

    val context = rememberContext()
    // The model is scoped to the current ViewModelStoreOwner, so recomposition reuses the same
    // instance and its connection.
    val model: ScreenFindEquipmentModel = viewModel { ScreenFindEquipmentModel() }
    val scanning by model.scanning.collectAsState()

    // While the reader is not initialized, an empty message means setup is still running and shows
    // a spinner. A non-empty message is shown in its place.
    if (epcReader.initialized == false) {
        if (epcReader.message.value.isEmpty()) {
            CircularProgressIndicator()
            Text("Configuring EPC Reader")
        } else {
            Text(epcReader.message.value)
        }
    } else {
        Text("Scan EPC", style = MaterialTheme.typography.titleMedium)
        Button(
            onClick = { model.toggleScanning() },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text(if (scanning) "Scanning" else "Tap to Scan")
        }
    }

    // Connect on resume, disconnect on pause or when leaving composition
    LifecycleResumeEffect(Unit) {
        model.connect(context)
        onPauseOrDispose {
            model.disconnect()
        }
    }

    // Forward discovered tags that pass the filter to caller
    LaunchedEffect(Unit) {
        // The Unit key starts this collector once, so it keeps the filter and onScanned lambdas
        // captured at first composition.
        model.scannedEpcTag.collect { tag ->
            if (filter(tag)) onScanned(tag)
        }
    }
}
