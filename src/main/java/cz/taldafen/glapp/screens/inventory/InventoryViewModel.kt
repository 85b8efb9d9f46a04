/*
 * Collects box scans from an optical scanner and an RFID reader, queues them for the server, and
 * posts the queue every ten seconds and once more when the view model is cleared. Optical scans
 * also update a per-box scan count and a display list, and start a name lookup whose result lands
 * in boxNames. RFID tags are queued only the first time they are seen, while optical scans are
 * queued on every call. A failed post puts its batch back into the queue and raises failedPost.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.touchlab.kermit.Logger

import cz.taldafen.glapp.EpcBoxInventory
import cz.taldafen.glapp.EpcTag
import cz.taldafen.glapp.PlatformContext
import cz.taldafen.glapp.ScanInventory
import cz.taldafen.glapp.ScanType
import cz.taldafen.glapp.epcReader
import cz.taldafen.glapp.httpClient

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class InventoryViewModel(private val inventoryId: String, private val useRFID: Boolean) : ViewModel() {
    /**
     * Serializes additions to toSend with the batch swap in sendLoadedEquipment.
     */
    private val mutex: Mutex = Mutex()
    val failedPost = MutableStateFlow(false)
    val scanning = MutableStateFlow(false)
    internal val log = Logger.withTag("InventoryViewModel")
    /**
     * One (boxId, count) entry per optical scan, so a box scanned twice appears twice, as ("A", 1)
     * then ("A", 2).
     */
    val inventoryScanned = MutableStateFlow(listOf<Pair<String, Int>>())
    /**
     * Scans waiting to be posted; each send replaces it with a new empty set.
     */
    var toSend: MutableSet<ScanInventory> = mutableSetOf()
    /**
     * Lower-cased RFID ids seen so far; never cleared, so each tag is queued at most once for the
     * life of this view model.
     */
    var found: MutableSet<String> = mutableSetOf()
    val scannedMultipleTimes = MutableStateFlow(mutableMapOf<String, Int>())
    val boxNames = MutableStateFlow(mapOf<String, String>())

    init {
        log.d { "Starting init of the screen" }
        // Periodically pushes the collected scans to the server
        viewModelScope.launch {
            while (isActive) {
                // The delay comes first, so the first post happens ten seconds after creation.
                delay(10000)
                log.d { "Background job for sending inventory started" }
                sendLoadedEquipment()
            }
        }
    }

    fun scannedRFID(epcTag: EpcTag) {
        viewModelScope.launch {
            // Ids are compared in lower case, so "ABC" and "abc" count as one tag, but the queued
            // entry keeps the id as read.
            if (!found.contains(epcTag.id.lowercase())) {
                found.add(epcTag.id.lowercase())
                mutex.withLock {
                    log.d { "RFID scanned id ${epcTag.id}" }
                    toSend.add(ScanInventory(epcTag.id, ScanType.RFID))
                }
            }
        }
    }

    fun scanned(boxId: String) {
        // The first optical scan also starts RFID scanning.
        if (!scanning.value) {
            startScan()
        }
        viewModelScope.launch {
            log.d { boxId }
            // A missing count becomes 1 and later scans add one, so the third scan of a box stores
            // 3.
            this@InventoryViewModel.scannedMultipleTimes.value[boxId] = this@InventoryViewModel.scannedMultipleTimes.value[boxId]?.plus(
                1
            ) ?: 1
            mutex.withLock {
                this@InventoryViewModel.toSend.add(ScanInventory(boxId, ScanType.OPTICAL))
                log.d {"Added $boxId to UI"}
            }
            // A new list is assigned so that collectors of the flow see the change.
            inventoryScanned.value = inventoryScanned.value + Pair(
                    boxId,
                    this@InventoryViewModel.scannedMultipleTimes.value[boxId]!!
                )
            getBoxName(boxId)
        }
    }

    fun connect(context: PlatformContext) {
        epcReader.initialize(context, 30)
    }

    fun startScan() {
        if (useRFID) {
            epcReader.startEpcScan()
            // Without RFID, scanning stays false, so every optical scan calls startScan again and
            // nothing happens.
            scanning.value = true
        }
    }

    fun getBoxName(boxId: String) {
        // Names that failed to load are fetched again
        if (boxNames.value[boxId] == null || boxNames.value[boxId] == "Chyba serveru") {
            viewModelScope.launch {
                try {
                    val response: EpcBoxInventory =
                        httpClient.get("https://api.example/items/info?epc=${boxId.uppercase()}").body()
                    log.d { response.toString() }
                    // When a packset name exists it is shown with its unit, so "Kit" and "2" give
                    // "Kit 2". Otherwise the item name is used.
                    if (response.packsetName == null) {
                        boxNames.value = boxNames.value + mapOf(boxId to response.name)
                    } else {
                        boxNames.value =
                            boxNames.value + mapOf(boxId to "${response.packsetName} ${response.packsetUnit}")
                    }
                } catch (e: Exception) {
                    // This placeholder is what the UI shows, and it makes the next getBoxName call
                    // try again.
                    boxNames.value = boxNames.value + mapOf(boxId to "Chyba serveru")
                    log.e(e) { "Error while loading name of the box" }
                }
            }
        }
    }

    fun sendLoadedEquipment(scope: CoroutineScope = viewModelScope) {
        scope.launch {
            var sent: Set<ScanInventory>
            mutex.withLock {
                // After the swap, scans that arrive during the request go into the new set, while
                // sent holds only this batch.
                sent = toSend
                toSend = mutableSetOf()
            }
            try {
                val response =
                    httpClient.post("https://api.example/inventory/${inventoryId}/items") {
                        contentType(ContentType.Application.Json)
                        setBody(sent)
                    }
                // On success the batch is dropped. An empty batch is still posted.
                if (response.status.isSuccess()) {
                    failedPost.value = false
                } else {
                    // Keep the refused scans for the next attempt
                    toSend.addAll(sent)
                    failedPost.value = true
                    log.e { "Server error while posting ${response.status} - ${response.bodyAsText()}" }
                }
            } catch (e: Exception) {
                // Keep the unsent scans for the next attempt
                toSend.addAll(sent)
                failedPost.value = true
                log.e(e) {"Error while sending loaded to server"}
            }
        }
    }

    fun disconnect() {
        // The reader is stopped only while scanning, but it is always destroyed.
        if (scanning.value)
            epcReader.stopEpcScan()
        epcReader.destroyEpcReader()
        scanning.value = false
    }

    override fun onCleared() {
        super.onCleared()
        disconnect()
        // viewModelScope is cancelled before onCleared, so the last push runs on a scope of its own.
        sendLoadedEquipment(MainScope())
    }
}
