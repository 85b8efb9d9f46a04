/*
 * Tracks an RFID check of one box's contents. getLoadedEquipment fetches the box's item list over
 * HTTP, keeps only RFID-carried items with lower-cased EPCs, and records which ones are missing.
 * scanned takes each read tag, marks a matching missing item as found, and builds per-tag
 * statistics. Every change of power or target tag goes through reconnect, which stops an active
 * scan, re-initializes the reader and restarts the scan. sendStatistics pushes the statistics, the
 * unfiltered item list and the scan duration.
 */
package cz.taldafen.glapp.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.touchlab.kermit.Logger

import cz.taldafen.glapp.EpcTag
import cz.taldafen.glapp.Equipment
import cz.taldafen.glapp.EquipmentStatus
import cz.taldafen.glapp.PlatformContext
import cz.taldafen.glapp.ScanStatistics
import cz.taldafen.glapp.epcReader
import cz.taldafen.glapp.httpClient
import cz.taldafen.glapp.pushScanStatistics

import io.ktor.client.call.body
import io.ktor.client.request.get

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import kotlin.time.TimeSource

class ScreenScanContentsBoxModel : ViewModel() {
    val scanning = MutableStateFlow(false)
    val power = MutableStateFlow(30)
    val target: MutableStateFlow<String?> = MutableStateFlow(null)

    private var startedScan: TimeSource.Monotonic.ValueTimeMark? = null
    private var stoppedScan: TimeSource.Monotonic.ValueTimeMark? = null
    private val log = Logger.withTag("ContentBoxViewModel")
    val loadedEquipments: MutableStateFlow<List<Equipment>> = MutableStateFlow(listOf())
    val loadFailed = MutableStateFlow(false)
    private var originalEquipment: List<Equipment> = listOf()
    private var missingEquipment: List<String> = listOf()
    val found: MutableStateFlow<Set<String>> = MutableStateFlow(setOf())
    private val statistics = mutableMapOf<String, ScanStatistics>()

    fun scanned(epcTag: EpcTag, context: PlatformContext) {
        if (epcTag.id in missingEquipment) {
            found.value = found.value + epcTag.id
            loadedEquipments.value = loadedEquipments.value.map {
                if (it.epc == epcTag.id) it.copy(status = EquipmentStatus.FOUND)
                else it
            }
            // The missing list is rebuilt after each find. Once exactly one item is left, the
            // reader is narrowed to that tag: with three missing items, after two are found the
            // last EPC becomes the target and the reader reconnects in single-tag mode.
            missingEquipment = loadedEquipments.value.filter { it.status == EquipmentStatus.MISSING }.map { it.epc }
            missingEquipment.singleOrNull()?.let {
                setTargetTag(it, context)
            }
        }

        // Tags without an RSSI, as the debug reader gives them, are counted with none.
        val rssi = epcTag.rssi.toFloatOrNull()
        // On the first sighting a tag gets a count of 1, its offset in milliseconds since the
        // first scan start (0 if no scan has started), and its RSSI if it parses. Later sightings
        // raise the count and append any RSSI.
        if (statistics.containsKey(epcTag.id)) {
            statistics[epcTag.id]!!.scannedCount += 1
            rssi?.let { statistics[epcTag.id]?.rssi?.add(it) }
        } else {
            val started = startedScan?.elapsedNow()?.inWholeMilliseconds ?: 0
            statistics[epcTag.id] = ScanStatistics(epcTag.id, started, 1, listOfNotNull(rssi).toMutableList())
        }
    }

    fun connect(context: PlatformContext) {
        // A null target makes the reader read all tags. Otherwise the reader is initialized for
        // that one EPC. Both paths use the current power.
        val value = target.value
        if (value == null) {
            epcReader.initialize(context, power.value)
        } else {
            epcReader.initializeSingleScanTag(context, power.value, value)
        }
    }

    fun setTargetTag(tag: String, context: PlatformContext) {
        target.value = tag
        reconnect(context)
    }

    fun getLoadedEquipment(boxId: String) {
        viewModelScope.launch {
            val equipment = try {
                httpClient.get("https://inventory.example/api/if/svc/tags/v1/YOUR_APP_ID/zoo/content/$boxId")
                    .body<List<Equipment>>()
            } catch (e: Exception) {
                log.e(e) { "Error while loading contents of the box" }
                loadFailed.value = true
                // On failure the list ends up empty and loadFailed becomes true.
                emptyList()
            }
            // A null carrier counts as "rfid". originalEquipment keeps the unfiltered, unlowered
            // list for the statistics upload.
            loadedEquipments.value = equipment
                .filter { (it.carrier ?: "rfid") == "rfid" }
                .map { it.copy(epc = it.epc.lowercase()) }
            missingEquipment = loadedEquipments.value.filter { it.status == EquipmentStatus.MISSING }.map { it.epc }
            originalEquipment = equipment
        }
    }

    fun disconnect() {
        if (scanning.value) { epcReader.stopEpcScan(); scanning.value = false }
    }

    fun changePower(context: PlatformContext) {
        // Each call lowers power by one and wraps below 20 back to 30. For example, 21 becomes 20,
        // and 20 would become 19, so it is set to 30.
        power.value = (power.value - 1).let { if (it < 20) 30 else it }

        reconnect(context)
    }

    private fun reconnect(context: PlatformContext) {
        if (scanning.value) {
            // it only applies after re-connecting the reader
            setScanning(false)
            connect(context)
            setScanning(true)
        } else {
            connect(context)
        }
    }

    fun setScanning(scanning: Boolean) {
        // Without an initialized reader the call does nothing, and the scanning flag keeps its
        // value.
        if (!epcReader.initialized) {
            return
        }
        if (scanning) {
            epcReader.startEpcScan()
            // Only the first start is recorded, so durations and first-seen offsets span any
            // pauses.
            if (startedScan == null) {
                startedScan = now()
            }
        } else {
            epcReader.stopEpcScan()
            stoppedScan = now()
        }
        this.scanning.value = scanning
    }

    fun toggleScanState() {
        setScanning(!scanning.value)
    }

    override fun onCleared() {
        super.onCleared()
        // An active scan is stopped before the reader is destroyed.
        if (scanning.value) { epcReader.stopEpcScan() }
        epcReader.destroyEpcReader()
    }

    fun setAllMissing() {
        loadedEquipments.value = loadedEquipments.value.map { it.copy(status = EquipmentStatus.MISSING) }
        missingEquipment = loadedEquipments.value.filter { it.status == EquipmentStatus.MISSING }.map { it.epc }
    }

    fun sendStatistics(boxId: String) {
        // The duration runs from the first start to now while scanning, or to the last stop
        // otherwise. It is 0 if no scan was ever started.
        val stopTime = if (scanning.value) {
            now()
        } else {
            stoppedScan ?: now()
        }

        viewModelScope.launch {
            pushScanStatistics(
                statistics,
                boxId,
                originalEquipment,
                startedScan?.let { stopTime - it }?.inWholeMilliseconds ?: 0,
            )
        }
    }
}
