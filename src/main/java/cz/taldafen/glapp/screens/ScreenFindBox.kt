/*
 * Shows a screen that finds a box by scanning its EPC tag or by typing a code, then passes the
 * box's tag and name to the navigation callback. Where EPC is supported, a view model connects to
 * the reader on every resume and disconnects on pause. While the reader is ready, a collector
 * matches incoming tags against the boxes map. A shared scanned flag blocks navigation after the
 * first match. The flag is reset on resume and is also set by the manual search.
 */
package cz.taldafen.glapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import co.touchlab.kermit.Logger
import cz.taldafen.glapp.EpcBox
import cz.taldafen.glapp.PlatformInfo
import cz.taldafen.glapp.components.EPCSearchBox
import cz.taldafen.glapp.epcReader
import cz.taldafen.glapp.getPackedAssetByName
import cz.taldafen.glapp.rememberContext
import kotlinx.coroutines.launch
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * Maps tag id to box for the scan collector. It starts empty, so no scanned tag matches until
 * something assigns this map.
 */
internal var boxes = mapOf<String, EpcBox>()

@Composable
fun ScreenFindBoxContent(navigateToContentsBox: (String, String) -> Unit) {
    val context = rememberContext()

    val logger = Logger.withTag("Box find equipment")
    // Remembered across recompositions, so navigation happens at most once per visit until the
    // resume effect clears it.
    var scanned by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Find Box", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
            Text("Scan epc chip of the box", style = MaterialTheme.typography.bodyMedium)

        if (PlatformInfo.supportEPC) {
            val model = viewModel { ScreenFindBoxModel() }
            val state by model.state.collectAsState()
            // Because of the Unit key, this runs on each resume. Clearing scanned there lets a
            // user who comes back to this screen find another box.
            LifecycleResumeEffect(Unit) {
                model.connect(context)
                scanned = false
                onPauseOrDispose {
                    model.disconnect()
                }
            }

            val message by model.message.collectAsState()
            val ready by model.ready.collectAsState()
            if (!ready) {
                // While the reader is not ready, a non-empty message from the reader replaces both
                // the spinner and the model's own message.
                if (epcReader.message.value.isEmpty()) {
                    CircularProgressIndicator()
                    Text(message)
                } else{
                    Text(epcReader.message.value)
                }
            } else {
                Text("Scan EPC", style = MaterialTheme.typography.titleMedium)
                Button(
                    onClick = { model.changeScanState() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text(
                        text = if (state) "Scanning" else "Tap to Scan"
                    )
                }
                // With a Unit key, the collector starts once when the ready branch enters
                // composition. It is cancelled when that branch leaves, for example when ready
                // turns false.
                LaunchedEffect(Unit) {
                    epcReader.sharedFlow.collect { tag ->
                        if (!scanned) {
                            // A tag whose id has no entry in boxes is ignored, and the scan keeps
                            // running.
                            val box: EpcBox? = boxes[tag.id]
                            if (box != null) {
                                logger.d { "Scanned Box with id: " + tag.id }
                                navigateToContentsBox(box.tagEPC, box.name)
                                // Set after the callback, so later tags from the same scan fall
                                // into the branch that stops scanning.
                                scanned = true
                            }
                        } else if (model.state.value) {
                            // A box was already found, so further tags only stop the running scan
                            model.changeScanState()
                        }
                    }
                }
            }
        } else {
            Text("This platform does not support EPC reader", style = MaterialTheme.typography.bodyLarge)
        }

        Spacer(modifier = Modifier.height(16.dp))
        Text("Or manually enter EPC code:", style = MaterialTheme.typography.titleMedium)
        EPCSearchBox({ search ->
            scope.launch {
                // The lookup runs in the composition's coroutine scope. A null result leaves the
                // screen unchanged and shows no feedback.
                val packedAsset = getPackedAssetByName(search)
                if (packedAsset != null) {
                    // The name falls back to the tag when packSet or its name is null. The tag
                    // itself is asserted non-null, so an asset without a tag throws here.
                    navigateToContentsBox(packedAsset.tag!!, packedAsset.packSet?.name ?: packedAsset.tag)
                    scanned = true
                }
            }
        })
        }
    }
}

@Preview
@Composable
private fun PreviewCurrent() {
    // The preview passes a callback that does nothing.
    ScreenFindBoxContent { byEpc, name -> }
}
