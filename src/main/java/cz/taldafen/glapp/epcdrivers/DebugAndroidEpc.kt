package cz.taldafen.glapp.epcdrivers

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import cz.taldafen.glapp.EpcReader
import cz.taldafen.glapp.EpcTag
import cz.taldafen.glapp.PlatformContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Debug EPC reader implementation that emits predefined EPC tags after fixed delays.
 * It does not rely on any reader hardware.
 */
object DebugAndroidEpc : EpcReader {
    private var scanJob: Job? = null

    private var stopSignal = false

    /**
     * Current user-friendly status/message.
     */
    override var message: MutableState<String> = mutableStateOf("")

    /**
     * EPC values keyed by their emission delay in milliseconds after the scan starts.
     */
    private val emits = mapOf(
        1000 to "34155BF9C800004000004EB0",
        1001 to "34155BF9C80000400000ABB6",
        1002 to "34155BF9C800004000011697",
        1003 to "34155BF9C800004000009624",
        1004 to "34155BF9C800004000010ABF",
        1005 to "34155BF9C80000400001159B",
        1006 to "34155BF9C8000040000115A7",
        1007 to "34155BF9C8000040000129E1",
        1008 to "34155BF9C800004000012A0C",

        5001 to "34155BF9C800004000011595",
        5002 to "34155BF9C8000040000129A0",
        5003 to "34155BF9C800004000012986",
        5004 to "34155BF9C80019400000411F",
        5005 to "34155BF9C8001940000040DB",
        5006 to "34155BF9C80000400001124A",
        5007 to "34155BF9C800004000011249",
        5008 to "34155BF9C8001940000017B3",
        5009 to "34155BF9C8000040000122CD",
        5010 to "34155BF9C8000040000122D6",
        5011 to "34155BF9C800004000011505",
        5012 to "34155BF9C8000040000114A4",
        5013 to "34155BF9C8000040000114FD",
        5014 to "34155BF9C800004000014179",
        5015 to "34155BF9C800004000010BED",

        8001 to "34155BF9C8000040000085A0",
        8002 to "34155BF9C8000040000085A2",
        8003 to "34155BF9C800004000014210",
        8004 to "34155BF9C800004000011338",
        8005 to "34155BF9C800004000010AC8",
        8006 to "34155BF9C800004000014018",
        8007 to "34155BF9C800004000013F59",
        8008 to "34155BF9C800004000014029",
        8009 to "34155BF9C80000400001404B",
        8010 to "34155BF9C800004000015FAF",
        8011 to "34155BF9C8000040000132F3",

        )

    /**
     * With replay 0, tags emitted while nothing collects are lost. The 512-slot buffer holds all
     * 35 tags, so a slow collector never stalls emission.
     */
    private val _epcFlow = MutableSharedFlow<EpcTag>(
        extraBufferCapacity = 512,
        onBufferOverflow = BufferOverflow.SUSPEND
    )
    override val sharedFlow: SharedFlow<EpcTag> = _epcFlow.asSharedFlow()

    override var initialized by mutableStateOf(false)

    /**
     * Running on Main keeps the Compose state writes to initialized and message on the UI thread.
     * This scope is never cancelled.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main + CoroutineName("Debug EPC"))

    /**
     * Initialize the debug reader. This performs a delayed setup
     * to mimic real driver latency.
     *
     * @param context Platform context (unused in debug mode).
     * @param power Requested power index (ignored in debug mode).
     */
    override fun initialize(context: PlatformContext, power: Int) {
        initialize(context, power, null)
    }

    /**
     * Initialize the debug reader for a single tag scan.
     *
     * @param context Platform context (unused in debug mode).
     * @param power Requested power index (ignored in debug mode).
     * @param tag Tag to scan for (ignored in debug mode).
     */
    override fun initializeSingleScanTag(context: PlatformContext, power: Int, tag: String) {
        initialize(context, power, tag)
    }

    /**
     * Internal helper method for both [initialize] overloads.
     */
    private fun initialize(context: PlatformContext, power: Int, tag: String?) {
        scope.launch {
            delay(2500)
            initialized = true
        }
    }

    /**
     * Destroy the debug reader. Simulates a short teardown delay.
     */
    override fun destroyEpcReader() {
        // This does not cancel a pending initialize. Calling destroy within 2.5 s of initialize
        // ends with initialized true.
        scope.launch {
            delay(1000)
            initialized = false
        }
    }

    /**
     * Starts the debug EPC scan. Emits each predefined tag after its configured delay.
     */
    override fun startEpcScan() {
        // scanJob is not cleared when all tags have been emitted. After one scan, another start is
        // ignored until stopEpcScan runs.
        if (scanJob != null) return
        stopSignal = false
        message.value = "Debug scan started"
        scanJob = scope.launch {
            // Each tag gets its own child coroutine, so every delay counts from scan start rather
            // than from the previous tag. Tags 1000–1008 arrive within about 8 ms, 5001 about 4 s
            // later, and the scan ends near 8011 ms.
            emits.map { (intervalMs, epc) ->
                launch {
                    delay(intervalMs.toLong())
                    // Lowercased, as the device drivers report their tags.
                    _epcFlow.emit(EpcTag(epc.lowercase()))
                }
            }.joinAll()
        }
    }

    /**
     * Stops the debug EPC scan.
     */
    override fun stopEpcScan() {
        message.value = "Debug scan stopped"
        stopSignal = true
        // Cancelling the parent also cancels its per-tag children, so tags whose delay has not yet
        // passed are never emitted.
        scanJob?.cancel()
        scanJob = null
    }

    /**
     * Debug implementation is considered available on all platforms.
     */
    override fun hasEpcCapability(context: PlatformContext): Boolean {
        return true
    }
}
