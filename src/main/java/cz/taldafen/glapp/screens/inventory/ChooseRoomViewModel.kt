/*
 * Fetches locations and inventory over HTTP and exposes each attempt's state as flows for a screen
 * to observe. loadInventory clears failed and raises loading, then a coroutine requests both in
 * turn, publishes them only if both succeed, and lowers loading however the attempt ends.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.touchlab.kermit.Logger

import cz.taldafen.glapp.Location
import cz.taldafen.glapp.httpClient

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ChooseRoomViewModel : ViewModel() {
    val loading = MutableStateFlow(true)
    val failed = MutableStateFlow(false)
    /**
     * Null until the first fully successful load; a failed retry keeps the earlier values.
     */
    val rooms = MutableStateFlow<Map<String, Location>?>(null)
    val inventory = MutableStateFlow<String>("")
    private val log = Logger.withTag("ChooseRoom")

    fun loadInventory() {
        failed.value = false
        loading.value = true
        viewModelScope.launch {
            try {
                val locs = httpClient.get("https://inventory.example/locations")
                val inventoryResp = httpClient.get("https://inventory.example/inventory")
                if (locs.status.isSuccess() && inventoryResp.status.isSuccess()) {
                    rooms.value = locs.body()
                    inventory.value = inventoryResp.body()
                } else {
                    failed.value = true
                }
            } catch (e: Exception) {
                log.e(e) { "Error while loading location" }
                failed.value = true
            } finally {
                // Runs after success, a bad status or an exception alike, so loading cannot stay
                // raised.
                loading.value = false
            }
        }
    }

}
