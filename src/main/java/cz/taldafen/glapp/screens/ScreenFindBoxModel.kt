/*
 * Drives an EPC reader session for finding boxes. connect initializes the shared epcReader and, if
 * boxes is empty, loads them in viewModelScope before setting ready. changeScanState toggles
 * scanning, and disconnect or onCleared stop an active scan, with onCleared also destroying the
 * reader.
 */
package cz.taldafen.glapp.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.taldafen.glapp.PlatformContext
import cz.taldafen.glapp.epcReader
import cz.taldafen.glapp.getAllBoxesEpc
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ScreenFindBoxModel: ViewModel() {

	val state = MutableStateFlow(false)
	val ready = MutableStateFlow(false)
	val message = MutableStateFlow("")

	fun connect(context: PlatformContext) {
		message.value = "Configuring EPC Reader"
		epcReader.initialize(context, 5)
		if(boxes.isEmpty()){
			message.value = "Loading EPCs from server"
			getBoxEpcs()
			return
		}
		message.value = ""
		ready.value = true
	}

	fun getBoxEpcs(){
		viewModelScope.launch {
			boxes = getAllBoxesEpc()
			// An empty result counts as a failure, so ready stays false and the screen keeps
			// waiting.
			if(boxes.isNotEmpty()){
				message.value = ""
				ready.value = true
			}else{
				message.value = "Error while loading boxes."
			}

		}
	}

	fun disconnect() {
		if(state.value) {
			epcReader.stopEpcScan()
			state.value = false
		}

		ready.value = false
	}

	fun changeScanState(){
		// Toggles are ignored until the reader is initialized, so state stays false before
		// connect.
		if (!epcReader.initialized) return

		state.value = !state.value

		if (state.value) {
			epcReader.startEpcScan()
		}else{
			epcReader.stopEpcScan()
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
