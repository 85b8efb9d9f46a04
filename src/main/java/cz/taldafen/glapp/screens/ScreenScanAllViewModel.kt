/*
 * Keeps one scanning on/off flag for the scan-all screen and drives the shared epcReader from it.
 * connect must run first, since changeScanState ignores calls until the reader reports itself
 * initialized. disconnect and onCleared stop a running scan, and onCleared also destroys the
 * reader.
 */
package cz.taldafen.glapp.screens

import androidx.lifecycle.ViewModel
import cz.taldafen.glapp.PlatformContext
import cz.taldafen.glapp.epcReader
import kotlinx.coroutines.flow.MutableStateFlow

class ScreenScanAllViewModel : ViewModel() {

    // false – not scanning,
    // true – scanning
    val state = MutableStateFlow(false)

    fun connect(context: PlatformContext) {
        epcReader.initialize(context, 5)
    }

    fun disconnect() {
        if (state.value) {
            epcReader.stopEpcScan()
            state.value = false
        }
    }

    fun changeScanState() {
        if (!epcReader.initialized) {
            return
        } else {

            // The flag is flipped first, and the reader call then follows the new value.
            state.value = !state.value
            if (state.value) {
                epcReader.startEpcScan()
            } else {
                epcReader.stopEpcScan()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        if (state.value) {
            epcReader.stopEpcScan()
        }
        epcReader.destroyEpcReader()
    }
}
