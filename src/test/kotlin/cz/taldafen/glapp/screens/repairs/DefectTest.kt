package cz.taldafen.glapp.screens.repairs

import androidx.core.content.FileProvider
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import cz.taldafen.glapp.AppTest
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File

class DefectTest : AppTest() {
    /**
     * Uuid of the repair that the seed data already holds for tag 34155BF9C80000400000ABB6.
     * created() skips only this uuid and uses single(), so the seed must hold no other repair.
     */
    private val recorded = "5f0c2a9e-3b71-4d2a-9c64-1e8f7a2b4d01"

    /** FileProvider keeps the cache folder of the first test of the class; each test has its own. */
    @Before
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Types the EPC and presses the keyboard action; the editor is ready once Send Request shows.
     */
    private fun open(epc: String) =
        toMainMenu().tap("Požadavek na opravu").type("EPC or REF", epc).ime().waitFor("Send Request")

    /**
     * Ticks one issue and writes a non-blank description, the two things Send Request needs before
     * it is enabled.
     */
    private fun fill() = phone.tap("Cracked").type("Describe the problem...", "Prasklá čelist")

    /** Lets time pass while a photo shows its upload spinner. */
    private fun uploaded() {
        val spinner = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
        // Polls up to 100 times and waits 0.1 s only while some indeterminate progress bar is on
        // screen, so it waits about 10 s at most. Once no spinner is left it passes straight
        // through, and it does not wait for a spinner that has not yet appeared.
        repeat(100) { if (rule.onAllNodes(spinner).fetchSemanticsNodes().isNotEmpty()) phone.wait(0.1) }
    }

    /** Takes a photo of these bytes and lets its upload end. */
    private fun photo(bytes: String) {
        // The temp file holds the given text as its bytes, so a test can later compare the upload
        // with decodeToString().
        phone.tap("Add photo").answerPick(File.createTempFile("photo", ".jpg").apply { writeText(bytes) })
        uploaded()
    }

    /**
     * Throws if the repair is null or has no imageUrls array.
     */
    private fun urls(repair: JsonObject?) = repair!!["imageUrls"]!!.jsonArray.map { it.jsonPrimitive.content }

    /**
     * The one repair this test made: single() fails when the app created none or more than one.
     */
    private fun created() = server.repairs.values.single { it["uuid"]!!.jsonPrimitive.content != recorded }

    @Test
    fun scannedEquipmentGetsARepairRequestWithAPhoto() {
        phone.maker("Zebra Technologies")
        toMainMenu().tap("Požadavek na opravu").waitFor("Tap to Scan").placeTag("E2801170000002AABBCCDDEE")
        phone.tap("Tap to Scan").waitFor("Send Request")
        fill()
        photo("picture")
        phone.tap("Send Request").waitFor("Saved successfully")
        val repair = created()
        // Exactly one upload reached the server, and its key ties the stored bytes to the URL in
        // the repair.
        val key = server.uploads.keys.single()
        // The tag was placed in upper case but the repair holds it in lower case, so the app
        // lowercases a scanned EPC before sending it.
        assertEquals("e2801170000002aabbccddee", repair["epc"]!!.jsonPrimitive.content)
        assertEquals(listOf("Cracked"), repair["issues"]!!.jsonArray.map { it.jsonPrimitive.content })
        assertEquals("Prasklá čelist", repair["issueDescription"]!!.jsonPrimitive.content)
        assertEquals("picture", server.uploads[key]!!.decodeToString())
        // Each image URL is the catalog upload address plus the key the server handed out.
        assertEquals(listOf("https://catalog.example/uploads/$key"), urls(repair))
    }

    @Test
    fun chainwayScanOpensTheDefect() {
        phone.maker("CHAINWAY")
        // This EPC has the seeded repair, so the scan shows its recorded description instead of a
        // blank editor.
        toMainMenu().tap("Požadavek na opravu").waitFor("Tap to Scan").placeTag("34155BF9C80000400000ABB6")
        phone.tap("Tap to Scan").waitFor("[Tupé čelisti, nedrží.]")
    }

    @Test
    fun sendNeedsAnIssueAndANonBlankDescription() {
        open("E2801170000002AABBCCDDEE").waitFor("Send Request (disabled)")
        // A description of only spaces still leaves sending disabled, even with an issue ticked.
        phone.tap("Cracked").waitFor("☑ Cracked").type("Describe the problem...", "  ").waitFor("Send Request (disabled)")
        // Typing x over the field that shows the two spaces gives a non-blank description, which
        // enables sending.
        assertFalse(phone.type("  ", "x").shows("(disabled)"))
        // Unticking the only issue disables sending again.
        assertTrue(phone.tap("Cracked").shows("Send Request (disabled)"))
    }

    @Test
    fun recordedDefectIsLoadedAndPatched() {
        // The seeded repair already lists Dull Tip and its description, so the editor starts
        // filled in.
        open("34155BF9C80000400000ABB6").waitFor("☑ Dull Tip").waitFor("[Tupé čelisti, nedrží.]")
        phone.tap("Cracked").tap("Send Request").waitFor("Saved successfully")
        // Saving a loaded defect changes it in place. No second repair appears, the issues keep
        // the loaded one first and add Cracked after it, and the request is a PATCH to the seeded
        // uuid.
        assertEquals(1, server.repairs.size)
        assertEquals("""["Dull Tip","Cracked"]""", server.repairs[recorded]!!["issues"].toString())
        assertTrue("PATCH https://catalog.example/repairs/$recorded" in server.requests)
    }

    @Test
    fun failedUploadIsLeftOutOfTheRequest() {
        open("E2801170000002AABBCCDDEE")
        fill()
        // While catalog.example answers 500, the upload of "lost" fails. It must end up neither
        // among the stored uploads nor in the request's image URLs.
        server.fail += "catalog.example"
        photo("lost")
        server.fail.clear()
        photo("kept")
        phone.tap("Send Request").waitFor("Saved successfully")
        val key = server.uploads.keys.single()
        assertEquals("kept", server.uploads[key]!!.decodeToString())
        assertEquals(listOf("https://catalog.example/uploads/$key"), urls(created()))
    }

    @Test
    fun failedUploadIsRetriedOrRemoved() {
        open("E2801170000002AABBCCDDEE")
        server.fail += "catalog.example"
        photo("again")
        server.fail.clear()
        // After the failure clears, Try again uploads the same bytes once. Remove photo then takes
        // the photo off the screen, so no photo count is shown.
        phone.tap("Try again")
        uploaded()
        assertEquals("again", server.uploads.values.single().decodeToString())
        phone.tap("Remove photo")
        assertFalse(phone.shows("photo(s)"))
    }

    @Test
    fun failedLoadOffersTryAgain() {
        // Failing the catalog host makes loading the recorded defect fail; after it is cleared,
        // Try again loads the description.
        server.fail += "catalog.example"
        toMainMenu().tap("Požadavek na opravu").type("EPC or REF", "34155BF9C80000400000ABB6").ime().waitFor("Couldn't load the defect")
        server.fail.clear()
        phone.tap("Try again").waitFor("[Tupé čelisti, nedrží.]")
    }

    @Test
    fun failedSaveReturnsToTheEditorWithNothingLost() {
        open("E2801170000002AABBCCDDEE")
        fill()
        photo("picture")
        // The save fails after the photo has uploaded. Return must bring back the ticked issue,
        // the description and the photo, and the second send keeps exactly one image URL.
        server.fail += "catalog.example"
        phone.tap("Send Request").waitFor("Error occured while saving")
        server.fail.clear()
        phone.tap("Return").waitFor("☑ Cracked").waitFor("[Prasklá čelist]").waitFor("1 photo(s)")
        phone.tap("Send Request").waitFor("Saved successfully")
        assertEquals(1, urls(created()).size)
    }
}
