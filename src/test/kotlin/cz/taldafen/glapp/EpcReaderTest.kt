/*
 * Tests the EPC reader drivers, both through the scan-all screen and by calling them directly:
 * which driver each maker string selects, how ZebraEpc reports a connect that fails, ChainwayEpc's
 * single-tag and bulk modes, and the debug reader's start delay and its output. ids collects a
 * reader's sharedFlow on the activity's lifecycle scope, so it has to be called before the scan it
 * observes.
 */
package cz.taldafen.glapp

import androidx.lifecycle.lifecycleScope
import com.rscja.deviceapi.RFIDWithUHFUART
import com.zebra.rfid.api3.ENUM_TRANSPORT
import com.zebra.rfid.api3.Readers
import cz.taldafen.glapp.epcdrivers.DebugAndroidEpc
import cz.taldafen.glapp.epcdrivers.ZebraEpc
import cz.taldafen.glapp.epcdrivers.chainway.ChainwayEpc
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.rfid.TagField
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class EpcReaderTest : AppTest() {
    private val a = "34155BF9C800004000004EB0"
    private val b = "34155BF9C80000400000ABB6"
    /**
     * Builds a new PlatformContext around the application context each time it is read, as
     * rememberContext does on Android.
     */
    private val ctx get() = PlatformContext(rule.activity.applicationContext)

    /** The ids the reader emits from now on, while the activity lives. */
    private fun ids(reader: EpcReader) = mutableListOf<String>().also { ids ->
        rule.activity.lifecycleScope.launch { reader.sharedFlow.collect { ids += it.id } }
    }

    @Test
    fun scanAllOnZebraListsEachTagOnceResetsAndExports() {
        phone.maker("Zebra Technologies")
        // The scan-all toggle is labelled with its state, so tapping false starts the scan. A tag
        // read many times is listed only once, in lowercase.
        toMainMenu().tap("Skenovat vše").waitFor("false")
        phone.placeTag(a).tap("false").wait(1.0)
        assertEquals(1, phone.text().lines().count { it == a.lowercase() })
        // The reader list from the Zebra API shows the first antenna's transmit power index at 30.
        val readers = Readers(rule.activity, ENUM_TRANSPORT.RE_SERIAL).GetAvailableRFIDReaderList()
        assertEquals(30, readers[0].rfidReader.Config.Antennas.getAntennaRfConfig(1).transmitPowerIndex)
        phone.tap("true").wait(0.5)
        // Export prints to standard output, so System.out is swapped for a buffer and put back in
        // finally even if the tap throws; the captured text is the one lowercased EPC.
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out))
        try { phone.tap("Export") } finally { System.setOut(stdout) }
        assertEquals(a.lowercase(), out.toString().trim())
        phone.tap("Reset")
        assertFalse(phone.shows(a.lowercase()))
    }

    @Test
    fun makerChoosesTheReader() {
        // The maker match is case-sensitive: lowercase zebra technologies gets DebugAndroidEpc,
        // like an unknown maker. supportEPC is true only for the drivers other than
        // DebugAndroidEpc.
        for ((maker, reader) in listOf(
            "Zebra Technologies" to ZebraEpc, "CHAINWAY" to ChainwayEpc,
            "zebra technologies" to DebugAndroidEpc, "Other" to DebugAndroidEpc,
        )) {
            phone.maker(maker)
            assertSame(reader, epcReader)
            assertEquals(reader != DebugAndroidEpc, PlatformInfo.supportEPC)
        }
    }

    @Test
    fun zebraConnectFailureShowsTheChargerMessage() {
        // The reader is destroyed first so that initialize runs again. With the charger connected
        // it stays uninitialized, and its message asks to unplug.
        ZebraEpc.destroyEpcReader()
        TagField.chargerConnected = true
        ZebraEpc.initialize(ctx, 5)
        phone.wait(0.5)
        assertFalse(ZebraEpc.initialized)
        assertEquals("EPC reader does not work with charger connected. Please disconnect it.", ZebraEpc.message.value)
    }

    @Test
    fun chainwaySingleTagModeReadsOnlyItsTagAndBulkReadsAll() {
        phone.placeTag(a).placeTag(b)
        val single = ids(ChainwayEpc)
        // Both tags are in the field, but single-tag mode for b emits only b and sets the reader
        // power to 7.
        ChainwayEpc.initializeSingleScanTag(ctx, 7, b)
        ChainwayEpc.startEpcScan()
        phone.wait(0.5)
        assertEquals(setOf(b.lowercase()), single.toSet())
        assertEquals(7, RFIDWithUHFUART.getInstance().power)
        // Re-initializing in bulk mode lifts the restriction. A new collector keeps the bulk ids
        // apart from the single-mode ones.
        ChainwayEpc.initialize(ctx, 5)
        val bulk = ids(ChainwayEpc)
        ChainwayEpc.startEpcScan()
        phone.wait(0.5)
        ChainwayEpc.stopEpcScan()
        assertEquals(setOf(a, b).map { it.lowercase() }.toSet(), bulk.toSet())
    }

    @Test
    fun debugReaderIsReadyAfterItsDelayAndEmitsItsTags() {
        DebugAndroidEpc.destroyEpcReader()
        phone.wait(1.1, 0)
        // Right after destroy the debug reader is not ready even 1.1 s later. initialize does not
        // make it ready at once; it is ready once the 3 s wait has passed.
        assertFalse(DebugAndroidEpc.initialized)
        DebugAndroidEpc.initialize(ctx, 5)
        assertFalse(DebugAndroidEpc.initialized)
        phone.wait(3.0, 0)
        assertTrue(DebugAndroidEpc.initialized)
        val ids = ids(DebugAndroidEpc)
        // The scan is stopped before it is started, since a scan already running would ignore the
        // start; about 8 s later, 35 distinct tags have been emitted.
        DebugAndroidEpc.stopEpcScan()
        DebugAndroidEpc.startEpcScan()
        phone.wait(8.1, 0)
        assertEquals(35, ids.toSet().size)
    }
}
