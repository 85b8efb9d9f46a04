/*
 * A singleton EpcReader built on one Chainway RFIDWithUHFUART instance. The first successful
 * initialize sets frequency, EPC mode and power, applies either a single-tag filter or open slow
 * reading, and registers a callback that pushes each read tag into the flow exposed as sharedFlow.
 * Later initialize calls only stop any running inventory and reapply parameters. destroyEpcReader
 * frees the reader, so the next initialize starts over.
 */
package cz.taldafen.glapp.epcdrivers.chainway

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.rscja.deviceapi.RFIDWithUHFUART
import cz.taldafen.glapp.EpcReader
import cz.taldafen.glapp.EpcTag
import cz.taldafen.glapp.PlatformContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object ChainwayEpc : EpcReader {
    private const val EPC_DEBUG_TAG = "epc driver chainway"

    private var _reader: RFIDWithUHFUART? = null

    /**
     * Callbacks use tryEmit, which never suspends: once 512 tags are buffered for a slow
     * collector, the emit fails and that tag is dropped with a log line. With no collector, tags
     * are discarded because replay is 0.
     */
    private val _epcFlow = MutableSharedFlow<EpcTag>(
        replay = 0,
        extraBufferCapacity = 512,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    override val sharedFlow: SharedFlow<EpcTag> = _epcFlow.asSharedFlow()


    /**
     * This is Compose state, so UI that reads it recomposes when initialize succeeds or
     * destroyEpcReader runs.
     */
    override var initialized by mutableStateOf(false)

    /**
     * Holds the error text set when the reader's init fails.
     */
    override var message: MutableState<String> = mutableStateOf("")

    override fun initialize(context: PlatformContext, power: Int) {
        initialize(context, power, null)
    }

    /**
     * A non-null tag switches the reader to single-tag mode, filtered on that EPC.
     */
    override fun initializeSingleScanTag(context: PlatformContext, power: Int, tag: String) {
        initialize(context, power, tag);
    }

    private fun initialize(context: PlatformContext, power: Int, tag: String?)
    {
        // An existing reader is reused: inventory is stopped first, power and mode are reapplied,
        // and initialized keeps its current value.
        if (_reader != null) {
            Log.d(EPC_DEBUG_TAG, "Tried to initialize reader with _reader not null.")
            Log.d(EPC_DEBUG_TAG, "fastinventory: ${_reader!!.fastInventoryMode}")

            if (_reader!!.isInventorying) {
                Log.d(EPC_DEBUG_TAG, "The reader is doing inventory on initialization.")
                _reader!!.stopInventory()
            }

            _reader?.setParams(tag, power)
            Log.d(EPC_DEBUG_TAG, "setting power to ${_reader!!.power}")

            return
        }

        _reader = RFIDWithUHFUART.getInstance()

        // If init fails, the error code goes to message, initialized stays false and the reader is
        // freed and cleared, so the next call initializes it again.
        if (_reader != null && !_reader!!.init(context.context)) {
            Log.e(EPC_DEBUG_TAG, "Failed to init the reader")
            message.value = "error n: ${_reader!!.errCode}"
            _reader!!.free()
            _reader = null
            return
        }

        _reader?.frequencyMode = 4
        _reader?.setEPCMode()
        _reader?.setParams(tag, power)

        _reader?.setInventoryCallback { uhftag ->
          if (uhftag == null) {
              Log.d(EPC_DEBUG_TAG, "Got callback with uhftag null.")
              return@setInventoryCallback
          }

          // EPC hex is lowercased, so a tag read as "E280AB" is emitted as "e280ab".
          val epcTag = EpcTag(uhftag.epc.lowercase(), uhftag.rssi)

          if (!_epcFlow.tryEmit(epcTag)) {
              Log.e(EPC_DEBUG_TAG, "Emit failed for tags")
          }
        }

        initialized = true
    }

    /**
     * Power is set before the mode. A tag enables single-tag mode with a filter, and null clears
     * the filter, turns tag focus off and restores slow reading.
     */
    private fun RFIDWithUHFUART.setParams(tag: String?, power: Int){
        this.setPower(power)

        if (tag != null) {
            _reader?.setSingleTagMode()
            _reader?.setSingleFilter(tag)
        } else {
            _reader?.unsetFilter()
            _reader?.setTagFocus(false)
            _reader?.setSlowRead()
        }
    }

    override fun destroyEpcReader() {
        // Destroy runs only after a fully successful initialize; afterwards the next initialize
        // gets a fresh instance.
        if (_reader == null || !initialized) {
            Log.d(EPC_DEBUG_TAG, "Tried to destroy epc reader while it is null")
            return
        }

        _reader?.free();

        _reader = null
        initialized = false
    }

    override fun startEpcScan() {
        if (_reader == null) {
            Log.d(EPC_DEBUG_TAG, "Tried to start scan with epc reader null")
            return
        }

        // Starting while an inventory is running only logs, so repeated start calls are harmless.
        if (_reader!!.isInventorying) {
            Log.d(EPC_DEBUG_TAG, "Tried to start epc scan while scanning")
            return
        }

        Log.d(EPC_DEBUG_TAG, "Started scan")
        _reader?.startInventoryTag()
    }

    override fun stopEpcScan() {
        if (_reader == null) {
            Log.d(EPC_DEBUG_TAG, "Tried to stop scan with epc reader null")
            return
        }

        // Stopping while idle only logs, which mirrors the guard in startEpcScan.
        if (!_reader!!.isInventorying) {
            Log.d(EPC_DEBUG_TAG, "Tried to stop epc scan while not scanning")
            return
        }

        Log.d(EPC_DEBUG_TAG, "Stopped scan")
        _reader?.stopInventory()
    }

    /**
     * Reports capability without looking at the context.
     */
    override fun hasEpcCapability(context: PlatformContext): Boolean {
        return true
    }
}
