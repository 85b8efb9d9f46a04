/*
 * Declares the driver contract for EPC tag readers and a per-platform lookup; callers initialize
 * with a power level, start and stop scans, collect tags from the shared flow, and finally destroy
 * the reader.
 */
package cz.taldafen.glapp

import androidx.compose.runtime.MutableState

import com.zebra.rfid.api3.InvalidUsageException

import kotlinx.coroutines.flow.SharedFlow

interface EpcReader {

    var message: MutableState<String>

    var initialized: Boolean

    fun initialize(context: PlatformContext, power: Int)

    fun initializeSingleScanTag(context: PlatformContext, power: Int, tag: String) {
        TODO("Unsupported operation :/")
    }

    fun startEpcScan()

    fun stopEpcScan()

    fun destroyEpcReader()

    @Throws(InvalidUsageException::class)
    fun hasEpcCapability(context: PlatformContext): Boolean

    val sharedFlow: SharedFlow<EpcTag>
}

expect fun getEpcReader(): EpcReader

/**
 * The reader of this device, chosen anew on each read.
 */
val epcReader: EpcReader
    get() = getEpcReader()
