/*
 * Tracks whether an EPC tag scan is running and passes the screen at most one tag per scan
 * session. Tags from the reader's shared flow are collected for the model's whole lifetime but
 * forwarded only while scanning is true. connect must initialize the reader first, because
 * starting and stopping do nothing until the reader reports it is initialized.
 */
package cz.taldafen.glapp.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.taldafen.glapp.EpcReader
import cz.taldafen.glapp.EpcTag
import cz.taldafen.glapp.PlatformContext
import cz.taldafen.glapp.getEpcReader
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class ScreenFindEquipmentModel : ViewModel() {
    val scanning = MutableStateFlow(false)
    private val reader: EpcReader = getEpcReader()

    private val _scannedEpcTag = MutableSharedFlow<EpcTag>()
    val scannedEpcTag: SharedFlow<EpcTag> = _scannedEpcTag.asSharedFlow()

    init {
        viewModelScope.launch {
            reader.sharedFlow.collect { tag ->
                if (scanning.value) handleRead(tag)
            }
        }
    }

    fun startScanning() {
        if (!reader.initialized) return
        scanning.value = true
        getEpcReader().startEpcScan()
    }

    fun stopScanning() {
        if (!reader.initialized) return
        scanning.value = false
        getEpcReader().stopEpcScan()
    }

    fun toggleScanning() {
        if (scanning.value) stopScanning()
        else startScanning()
    }

    fun connect(context: PlatformContext) {
        getEpcReader().initialize(context, 30)
    }

    fun disconnect() {
        stopScanning()
    }

    private suspend fun handleRead(epc: EpcTag) {
        // Scanning is switched off before the emit, so any tags that arrive while the emit
        // suspends fail the scanning check and are dropped.
        stopScanning()
        // The flow has no replay or buffer, so a tag read while nothing collects it is lost.
        _scannedEpcTag.emit(epc)
        return
    }
}
