/*
 * Builds a Compose screen that checks the contents of one box against EPC tags reported by a
 * reader. The screen gets its view model through viewModel, collects the model's state flows and
 * redraws whenever they change. On entering composition it asks the model to load the box's
 * equipment and forwards each tag from the reader's shared flow to model.scanned. Each resume
 * calls connect and each pause or dispose calls disconnect. Per-status counts feed the summary
 * cards, whose taps and long presses call model actions, and the list is sorted by status, with
 * each item able to set the target tag.
 */
package cz.taldafen.glapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.taldafen.glapp.EpcTag
import cz.taldafen.glapp.Equipment
import cz.taldafen.glapp.EquipmentStatus
import cz.taldafen.glapp.confirmOnLongPress
import cz.taldafen.glapp.PlatformContext
import cz.taldafen.glapp.epcReader
import cz.taldafen.glapp.rememberContext
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.TimeSource
import kotlin.time.TimeSource.Monotonic.ValueTimeMark

/**
 * boxId is shown in the header card and is also passed to the equipment load and to the statistics
 * call.
 */
@Composable
fun ScreenScanContentsBoxContent(boxId: String, boxName: String) {

    val context = rememberContext()

    // The factory lambda runs only when no model is stored for the current owner, so the same
    // model and its scanning state survive recomposition and configuration changes.
    val model: ScreenScanContentsBoxModel = viewModel {
        ScreenScanContentsBoxModel()
    }

    // Each collectAsState subscribes while composed, and every new value it emits triggers a
    // recomposition of the code that reads it.
    val scanning by model.scanning.collectAsState()

    val equipments by model.loadedEquipments.collectAsState()
    val loadFailed by model.loadFailed.collectAsState()
    val target by model.target.collectAsState()


    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .padding(8.dp)
                .fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {

            Card(
                modifier = Modifier.fillMaxWidth(),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = "Box:",
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = boxId,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // These counts make three passes over the list on every recomposition of this Row.
                // UNKNOWN items fall into none of the three, so the totals can be less than the
                // list size. For example, statuses UNKNOWN, MISSING, FOUND, FOUND give missing 1,
                // found 2 and extra 0.
                val missing = equipments.count {
                    it.status == EquipmentStatus.MISSING
                }
                val found = equipments.count {
                    it.status == EquipmentStatus.FOUND
                }
                val extra = equipments.count {
                    it.status == EquipmentStatus.EXTRA
                }
                // The lambda given to confirmOnLongPress, together with its prompt text, is the
                // only path from this card to setAllMissing.
                SummaryBox(
                    "Missing",
                    missing,
                    MaterialTheme.colorScheme.errorContainer,
                    Modifier
                        .weight(1f)
                        .confirmOnLongPress("Set all missing?") { model.setAllMissing() }
                )
                SummaryBox(
                    "Found",
                    found,
                    MaterialTheme.colorScheme.primaryContainer,
                    Modifier.weight(1f)
                )
                // The Extra card also serves as the trigger for sending statistics, and it passes
                // the same boxId that was used for loading.
                SummaryBox(
                    "Extra",
                    extra,
                    MaterialTheme.colorScheme.tertiaryContainer,
                    modifier = Modifier
                        .weight(1f)
                        .confirmOnLongPress("Send Statistics?") {
                            model.sendStatistics(boxId = boxId)
                        }
                )
                // The shown value always comes from the model's flow. A tap only calls changePower
                // with the platform context and does not change the number directly.
                val power by model.power.collectAsState()
                SummaryBox(
                    "Power",
                    power,
                    MaterialTheme.colorScheme.tertiaryContainer,
                    modifier = Modifier
                        .weight(1f)
                        .clickable {
                            model.changePower(context)
                        }
                )
            }

            // Because the key is Unit, recomposition does not restart this effect. The block runs
            // on every ON_RESUME, and onPauseOrDispose runs on pause or when leaving composition,
            // so connect and disconnect always come in pairs.
            LifecycleResumeEffect(Unit) {
                model.connect(context)
                onPauseOrDispose {
                    model.disconnect()
                }
            }

            // Until the reader reports that it is initialized, an empty message means setup is
            // still running and shows a spinner. Any non-empty message is shown as it is, in place
            // of the list and the button.
            if (!epcReader.initialized) {
                if (epcReader.message.value.isEmpty()) {
                    CircularProgressIndicator()
                    Text("Configuring EPC Reader")
                } else {
                    Text(epcReader.message.value)
                }
            } else {
                // An empty list is shown as still loading, unless its load failed. The list below is
                // still laid out under the spinner.
                if (loadFailed) Text("Error while loading contents of the box.")
                else if (equipments.isEmpty()) CircularProgressIndicator()

                // Unknown first, then missing, found and extra
                val sortedList = equipments.sortedWith(
                    compareBy {
                        // This when has no else, so it must name every EquipmentStatus. The ranks
                        // only set the order, and sortedWith is stable, so items with the same
                        // status keep their loaded order. For example, FOUND a, UNKNOWN b, MISSING
                        // c, FOUND d becomes b, c, a, d.
                        when (it.status) {
                            EquipmentStatus.UNKNOWN -> -1
                            EquipmentStatus.MISSING -> 0
                            EquipmentStatus.FOUND -> 1
                            EquipmentStatus.EXTRA -> 2
                        }
                    }
                )
                // weight(1f) inside the Column gives the list the height left between the summary
                // row and the button, which keeps the button at the bottom.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // target is passed to every item so that each item can compare it with its own
                    // epc.
                    items(sortedList) { equipment ->
                        ScreenScanContentsBoxItem(equipment, model, context, target)
                    }
                }

                // The label follows model.scanning as collected above, not the tap itself.
                Button(
                    onClick = { model.toggleScanState() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text(if (scanning) "Scanning" else "Tap to Scan")
                }
            }
            // This effect runs once when it enters composition and does not depend on the reader
            // being initialized. Its coroutine is cancelled if the screen leaves before the load
            // returns.
            LaunchedEffect(Unit) {
                model.getLoadedEquipment(boxId)
            }
            // This collection is kept apart from the load effect because collect suspends until
            // the flow ends or the coroutine is cancelled. Placed first in the same coroutine, it
            // would block the load.
            LaunchedEffect(Unit) {
                epcReader.sharedFlow.collect(EpcTagCollector(model, context))
            }
        }
    }
}

/**
 * Status selects an icon and a tint. UNKNOWN shares the Error icon with MISSING but uses the
 * tertiary tint that EXTRA also uses.
 */
@Composable
private fun EquipmentItemCard(
    equipment: Equipment,
    modifier: Modifier = Modifier,
    targetted: Boolean = false,
) {
    val (icon, color) = when (equipment.status) {
        EquipmentStatus.UNKNOWN -> Icons.Default.Error to MaterialTheme.colorScheme.tertiary
        EquipmentStatus.MISSING -> Icons.Default.Error to MaterialTheme.colorScheme.error
        EquipmentStatus.FOUND -> Icons.Default.CheckCircle to MaterialTheme.colorScheme.primary
        EquipmentStatus.EXTRA -> Icons.Default.AddCircle to MaterialTheme.colorScheme.tertiary
    }

    // The else branch covers UNKNOWN and EXTRA, which both get tertiaryContainer.
    val cardColor = when (equipment.status) {
        EquipmentStatus.MISSING -> MaterialTheme.colorScheme.errorContainer
        EquipmentStatus.FOUND -> MaterialTheme.colorScheme.primaryContainer
        else -> MaterialTheme.colorScheme.tertiaryContainer
    }

    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = cardColor
        ),
        elevation = CardDefaults.cardElevation(4.dp)
    ) {
        EquipmentItemCardContent(equipment, targetted, color, icon)
    }
}

/**
 * Tapping an item narrows the reader to its tag; the targetted item is marked.
 */
@Composable
private fun ScreenScanContentsBoxItem(
    equipment: Equipment,
    model: ScreenScanContentsBoxModel,
    context: PlatformContext,
    target: String?,
) {
    // The caller's modifier comes first in the card's chain, so the clickable area also covers the
    // horizontal padding added after it.
    EquipmentItemCard(
        equipment,
        Modifier.clickable { model.setTargetTag(equipment.epc, context) },
        targetted = equipment.epc == target,
    )
}

/**
 * Name and ref sit in a weighted column, so the target icon, when present, always stays at the
 * row's end. The status icon's description is the enum name.
 */
@Composable
private fun EquipmentItemCardContent(
    equipment: Equipment,
    targetted: Boolean,
    color: Color,
    icon: ImageVector,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = equipment.status.name, tint = color)
        Column(modifier = Modifier.weight(1f)) {
            Text(equipment.name, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
            Text(equipment.ref, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        if (targetted) {
            Icon(Icons.Default.GpsFixed, contentDescription = "Target", tint = MaterialTheme.colorScheme.primary)
        }
    }
}

/**
 * Hands each tag the reader reports to the model.
 */
private class EpcTagCollector(
    private val model: ScreenScanContentsBoxModel,
    private val context: PlatformContext,
) : FlowCollector<EpcTag> {
    /**
     * emit calls model.scanned directly, so the next tag is not taken from the flow until that
     * call returns, and tags arrive in the order the flow delivers them.
     */
    override suspend fun emit(value: EpcTag) = model.scanned(value, context)
}

/**
 * The caller's modifier is applied to the whole card, so weight, click and long press act on the
 * full card area. SpaceBetween puts the label at the left and the value at the right.
 */
@Composable
private fun SummaryBox(label: String, value: Int, backgroundColor: Color, modifier: Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = backgroundColor), elevation = CardDefaults.cardElevation(2.dp)
    ) {
        Row(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(label, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
            Text(
                value.toString(),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

/**
 * Monotonic marks ignore wall-clock changes; only the time elapsed between marks has meaning.
 */
internal fun now(): ValueTimeMark = TimeSource.Monotonic.markNow()
/**
 * A null receiver becomes a new mark taken at the moment of the call.
 */
private fun ValueTimeMark?.orNow(): ValueTimeMark = this ?: now()


@Composable
fun Preview() {
    // This creates a real view model and starts the same effects as the screen, including the load
    // and the reader collection.
    ScreenScanContentsBoxContent("34155BF9C800194000005257", "hehehehe Dummy")
}
