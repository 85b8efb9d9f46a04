/*
 * Runs Robolectric UI tests of the find-box and box-contents screens. Each test first sets the
 * device maker, which picks the EPC reader, then signs in through toMainMenu and opens Najít box.
 * Tags are put in reach of the reader with placeTag. The screen is read back as text lines, and a
 * count is read from the line after its label. server.statistics records what the app sent, and
 * server.fail makes the named hosts fail.
 */
package cz.taldafen.glapp

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import com.rscja.deviceapi.RFIDWithUHFUART
import cz.taldafen.glapp.screens.boxes
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Jobs 6 and 7: find a box (by scan or typed EPC) and check its contents. */
@Config(qualifiers = "h1000dp")
class BoxTest : AppTest() {
    /**
     * box is the EPC that opens a box; items are three tags from its contents, used to turn
     * entries to Found.
     */
    private val box = "34155BF9C800004000004EB0"
    private val items = listOf("34155BF9C80000400000ABB6", "34155BF9C800004000011697", "34155BF9C800004000009624")

    /**
     * The maker has to be set before signing in, since it decides which reader the app uses; the
     * chain ends on the Find Box screen.
     */
    private fun findBox(maker: String) = phone.maker(maker).let { toMainMenu().tap("Najít box") }

    /**
     * The chain waits for BM016R, a reference listed in the box, and then for Tap to Scan, so both
     * the contents and the scan button are shown before the test goes on.
     */
    private fun openBox(maker: String) = findBox(maker).type("Enter EPC", box).ime().waitFor("BM016R").waitFor("Tap to Scan")

    /**
     * Returns the line right after label. For example, lines Missing, 4, Found, 0 give
     * count("Found") = "0". If label is absent, indexOf gives -1 and the first line is returned.
     */
    private fun count(label: String) = phone.text().lines().let { it[it.indexOf(label) + 1] }

    private fun waitCount(label: String, n: Int) {
        // Polls up to 40 times, 0.2 s apart, for about 8 s in all, and returns early on a match;
        // the assert afterwards reports the last value read.
        repeat(40) { if (count(label) == "$n") return; phone.wait(0.2) }
        assertEquals("$n", count(label))
    }

    /**
     * True when exactly one node described as Target has a sibling with the text ref, which puts
     * the marker in that item's row; true searches the unmerged tree.
     */
    private fun targetBeside(ref: String) =
        rule.onAllNodes(hasContentDescription("Target") and hasAnySibling(hasText(ref)), true).fetchSemanticsNodes().size == 1

    @Test
    fun scannedBoxTagOpensItsContents() {
        // The button shows once the boxes are loaded; a tap before the reader connects is ignored.
        findBox("Zebra Technologies").waitFor("Tap to Scan").wait(1.0)
        // Reading the box tag opens its contents, where BH110R shows and the box EPC appears in
        // lowercase.
        phone.placeTag(box).tap("Tap to Scan").waitFor("BH110R")
        assertTrue(phone.shows(box.lowercase()))
    }

    @Test
    fun unknownTagIsIgnored() {
        findBox("CHAINWAY").waitFor("Tap to Scan")
        // An EPC missing from the box list opens nothing, so Scanning stays shown, and the real
        // box tag placed afterwards still opens the box.
        phone.placeTag("E2801170000000000000FFFF").tap("Tap to Scan").wait(1.0)
        assertTrue(phone.shows("Scanning"))
        phone.placeTag(box).waitFor("BH110R")
    }

    @Test
    fun typedEpcOpensTheBoxWhoseItemsTheDebugReaderFinds() {
        // Neither an empty entry nor the text nothing leaves the Find Box screen; only a listed
        // EPC opens the box.
        findBox("Google").ime().wait(1.0).type("Enter EPC", "nothing").ime().wait(1.0)
        assertTrue(phone.shows("Find Box"))
        phone.type("Enter EPC", box).tap("Search").waitFor("Power").waitFor("Tap to Scan").tap("Tap to Scan")
        // No tag is placed here, yet with this maker's reader the Found count reaches 4.
        waitCount("Found", 4)
        // Confirming on Extra sends the scan statistics. The debug reader's reads carry no signal
        // strength, so every tag's rssi is min, max and avg 0.0.
        phone.longPress("Extra").tap("Yes").wait(1.0)
        val rssi = server.statistics.single().jsonObject["ourScan"]!!.jsonArray.map { it.jsonObject["rssi"].toString() }
        assertEquals(setOf("""{"min":0.0,"max":0.0,"avg":0.0}"""), rssi.toSet())
    }

    @Test
    fun scannedItemsTurnFoundAndAreListedAfterTheMissing() {
        openBox("CHAINWAY")
        // A freshly opened box starts with four items missing and nothing found or extra.
        assertEquals(listOf("4", "0", "0"), listOf("Missing", "Found", "Extra").map(::count))
        assertFalse(phone.shows("Síto perforované"))
        phone.placeTag(items[0]).placeTag(items[1]).tap("Tap to Scan")
        waitCount("Found", 2)
        assertEquals("2", count("Missing"))
        // The regex picks reference lines such as BD027R. Their top-to-bottom order shows the two
        // still missing items before the two found ones.
        val refs = phone.text().lines().filter { it.matches(Regex("B.\\d{3}R")) }
        assertEquals(listOf("BD027R", "BM016R", "BH110R", "BC606R"), refs)
    }

    @Test
    fun oneMissingLeftNarrowsTheReaderAndSetAllMissingAsksFirst() {
        openBox("CHAINWAY")
        items.forEach { phone.placeTag(it) }
        phone.tap("Tap to Scan")
        waitCount("Found", 3)
        assertTrue(targetBeside("BM016R"))
        // Cancel in the confirm dialog leaves the counts as they were; Yes sets every item missing
        // again.
        phone.longPress("Missing").tap("Cancel")
        assertEquals("1", count("Missing"))
        phone.longPress("Missing").tap("Yes").wait(1.0)
        // The reader now reads only the last missing tag, so the three in the field stay missing.
        assertEquals(listOf("4", "0"), listOf("Missing", "Found").map(::count))
    }

    @Test
    fun zebraKeepsReadingEveryTagWhenNarrowed() {
        // Tapping an item targets it and puts the marker beside BH110R. With ZebraEpc all three
        // placed tags are still counted, both before and after the confirm.
        openBox("Zebra Technologies").tap("Pean rovný 14 cm")
        assertTrue(targetBeside("BH110R"))
        items.forEach { phone.placeTag(it) }
        phone.tap("Tap to Scan")
        waitCount("Found", 3)
        phone.longPress("Missing").tap("Yes")
        waitCount("Found", 3)
    }

    @Test
    fun powerStepsDownToTwentyThenWrapsToThirty() {
        openBox("CHAINWAY")
        // Ten taps bring the shown power down to 20, and the reader instance gets the same value;
        // one more tap wraps back to 30.
        repeat(10) { phone.tap("Power") }
        assertEquals("20", count("Power"))
        assertEquals(20, RFIDWithUHFUART.getInstance().power)
        phone.tap("Power")
        assertEquals("30", count("Power"))
    }

    @Test
    fun statisticsOfAScanAreSent() {
        // The same tag is read at -40 and then at -60, so the sent rssi has min -60, max -40 and
        // an average between them. Tapping Scanning stops the scan. The two half-second waits make
        // scanningDuration at least 900 ms.
        openBox("CHAINWAY").placeTag(items[0], -40).tap("Tap to Scan").wait(0.5)
        phone.placeTag(items[0], -60).wait(0.5).tap("Scanning").longPress("Extra").tap("Yes").wait(1.0)
        val sent = server.statistics.single().jsonObject
        assertEquals(box, sent["boxId"]!!.jsonPrimitive.content)
        assertEquals(5, sent["originalContents"]!!.jsonArray.size)
        assertTrue(sent["scanningDuration"]!!.jsonPrimitive.long >= 900)
        val tag = sent["ourScan"]!!.jsonArray.single().jsonObject
        val rssi = tag["rssi"]!!.jsonObject.mapValues { it.value.jsonPrimitive.float }
        assertEquals(listOf(-60f, -40f), listOf(rssi["min"], rssi["max"]))
        assertTrue(rssi["avg"]!! in -60f..-40f && tag["scannedCount"]!!.jsonPrimitive.long >= 2)
    }

    @Test
    fun failedLoadsShowAnErrorOrNoItems() {
        // boxes is emptied first, and failing the boxes host shows the load error. With only the
        // inventory host failing, a typed EPC still opens the screen, but with no items: Missing
        // is 0 and BH110R is absent.
        boxes = mapOf()
        server.fail += "api.service.example"
        findBox("Zebra Technologies").waitFor("Error while loading boxes.")
        server.fail.clear()
        server.fail += "inventory.example"
        phone.type("Enter EPC", box).ime().waitFor("Power").waitFor("Tap to Scan").wait(1.0)
        assertEquals("0", count("Missing"))
        assertFalse(phone.shows("BH110R"))
    }
}
