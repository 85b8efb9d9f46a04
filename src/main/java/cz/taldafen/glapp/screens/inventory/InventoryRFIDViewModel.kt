/*
 * Collects scanned RFID tag ids for one inventory and pushes them to a server every three seconds,
 * replacing the shown item list with the server's reply sorted by ref. scannedRFID adds ids to
 * toSend under a mutex. syncInventoryState snapshots toSend under the same mutex, posts the
 * snapshot with the current location, and on success removes only those ids, so tags read during
 * the request stay queued. setRoom must run before the first sync, because the sync dereferences
 * location with !!. The reader is set up by connect, started and stopped by toggleScan, and
 * released by disconnect or when the view model is cleared.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.touchlab.kermit.Logger

import cz.taldafen.glapp.EpcTag
import cz.taldafen.glapp.PlatformContext
import cz.taldafen.glapp.UnpackedItemRequest
import cz.taldafen.glapp.UnpackedItemSummary
import cz.taldafen.glapp.UnpackedOverrideRequest
import cz.taldafen.glapp.epcReader
import cz.taldafen.glapp.httpClient

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.put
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

class InventoryRFIDViewModel(
    private val inventoryId: String,
) : ViewModel() {

    private val log: Logger = Logger.withTag("InventoryRFIDViewModel")
    /**
     * True after the last override or sync failed, and reset to false by the next success.
     */
    val failedPost = MutableStateFlow(false)
    val scanning = MutableStateFlow(false)
    /**
     * Starts true and turns false once connect has initialised the reader.
     */
    val loadingEPC = MutableStateFlow(true)
    val scanned = MutableStateFlow(listOf<UnpackedItemSummary>())
    /**
     * Guards toSend and sending between scan coroutines and the sync's snapshot.
     */
    private val mutex = Mutex()
    private var location: String? = null
    /**
     * A set, so a tag read many times is sent once; an id stays until a successful post that
     * included it.
     */
    var toSend: MutableSet<String> = mutableSetOf<String>()
    var sending: UnpackedItemRequest? = null
    init {

        log.d { "Starting init of the screen" }
        // Periodically push the scanned tags to the server
        viewModelScope.launch {
            // The loop ends when viewModelScope is cancelled. The first push comes after three
            // seconds, so a tag read at one second goes out at about three seconds.
            while (isActive) {
                delay(3000)
                log.d { "Background job for sending inventory started" }
                syncInventoryState()
            }
        }
    }

    fun sendOverride(item: UnpackedOverrideRequest) {
        viewModelScope.launch {
            log.d { "Sending override: $item" }
            try {
                        val response = httpClient.put("https://server.example/inventory/${inventoryId}/items/unpacked/override") {
                            contentType(ContentType.Application.Json)
                            setBody(item)
                        }
                // The override reply replaces scanned just as a sync reply does, and toSend is
                // left untouched.
                if (response.status.isSuccess()) {
                    scanned.value = response.body<List<UnpackedItemSummary>>().sortedBy { it.ref }
                    failedPost.value = false
                } else {
                    failedPost.value = true
                    val errorText = response.bodyAsText()
                    log.e { "Server error while posting ${response.status} - $errorText" }
                }

            } catch (e: Exception) {
                failedPost.value = true
                log.e(e) { "Error while sending override to server" }
            }
        }
    }

    fun setRoom(location: String) {
        this.location = location
        // Resets the request to no ids with the new room; the next sync replaces it with the
        // queued ids.
        sending = UnpackedItemRequest(
            emptyList(),
            location
        )
    }
    fun scannedRFID(epcTag: EpcTag) {
        viewModelScope.launch {
            mutex.withLock {
                log.d { "RFID scanned id ${epcTag.id}" }
                toSend.add(epcTag.id)
            }
        }
    }

    fun connect(context: PlatformContext) {
        epcReader.initialize(
            context,
            30
        )
        loadingEPC.value = false
    }

    fun toggleScan() {
        if (scanning.value) {
            epcReader.stopEpcScan()
            scanning.value = false
        } else {
            epcReader.startEpcScan()
            scanning.value = true
        }
    }

    fun syncInventoryState(scope: CoroutineScope = viewModelScope) {
        scope.launch {


            val listToSend: List<String>
            mutex.withLock {
                // Copying the set lets scans keep adding while the request is in flight.
                listToSend = toSend.toList()

                sending = UnpackedItemRequest(
                    listToSend, location!!
                )
                log.d { "Sending to server with location: $location" +"\n$sending" }
            }

            try {

                    val url = "https://server.example/inventory/${inventoryId}/items/unpacked"
                val response = httpClient.post(url) {
                    contentType(ContentType.Application.Json)
                    setBody(sending)
                }

                if (response.status.isSuccess()) {
                    scanned.value = response.body<List<UnpackedItemSummary>>().sortedBy { it.ref }
                            log.d { "recieved: ${scanned.value}" }
                    failedPost.value = false
                    // Removes only the snapshot: with {A, B} posted and C scanned meanwhile,
                    // toSend ends as {C}.
                    toSend.removeAll(listToSend)
                } else {
                    // The ids stay in toSend, so the next cycle sends them again.
                    failedPost.value = true
                    val errorText = response.bodyAsText()
                    log.e { "Server error while posting ${response.status} - $errorText" }
                }

            } catch (e: Exception) {
                failedPost.value = true
                log.e(e) { "Error while sending loaded to server" }
            }
        }
    }


    override fun onCleared() {
        super.onCleared()
        disconnect()
        // viewModelScope is cancelled before onCleared, so the last push runs on a scope of its own.
        syncInventoryState(MainScope())
    }
    /**
     * Stops the scan only if one is running, then destroys the reader; resetting scanning makes
     * the next toggleScan start a scan.
     */
    fun disconnect() {
        if (scanning.value) epcReader.stopEpcScan()
        epcReader.destroyEpcReader()
        scanning.value = false
    }
}
