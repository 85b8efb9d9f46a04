/*
 * Tests the room inventory flow. A packed room lists typed boxes and posts both typed and RFID
 * reads, failed posts are kept and sent later, a failed room load can be retried, and an unpacked
 * room syncs its read tags and count overrides. The last test drives InventoryRFIDViewModel
 * directly to check what happens to tags read while a sync is running.
 */
package cz.taldafen.glapp.screens.inventory

import androidx.lifecycle.ViewModelStore
import cz.taldafen.glapp.AppTest
import cz.taldafen.glapp.EpcTag
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.StandInServer

class InventoryTest : AppTest() {
    private val inv = "INV-2025-001"
    private val room = "Operační sál 1"
    private val box = "34155BF9C800004000004EB0"

    /**
     * Sets the maker, signs in, opens Inventura and waits until the room list shows Sterilizace.
     */
    private fun rooms(maker: String = "Samsung") = phone.maker(maker).let { toMainMenu().tap("Inventura").waitFor("Sterilizace") }

    private fun enter(epc: String) = phone.tap("Add").type("Enter EPC", epc).ime()

    /**
     * Renders each post for inv as its epc followed by its scanType; a typed box, for example,
     * gives its EPC and OPTICAL.
     */
    private fun posts() = server.inventoryPosts(inv).map { "${it["epc"]!!.jsonPrimitive.content} ${it["scanType"]!!.jsonPrimitive.content}" }

    @Test
    fun packedRoomListsBoxesAndPostsThemWithTheTagsRead() {
        // The placed tag is posted as RFID with a lowercased EPC, and typed codes as OPTICAL
        // unchanged. Typing the same box twice raises it to 2× but adds no second post. A code
        // typed just before leaving the room is still posted.
        rooms("Zebra Technologies").tap("Sklad").placeTag("E2801170000002100000A001")
        enter(box).waitFor("Laparoskopický set 1")
        enter(box).waitFor("2×").wait(10.0)
        assertEquals(listOf("$box OPTICAL", "e2801170000002100000a001 RFID"), posts().sorted())
        enter("E2801170000002100000B001").tap("Ukončit skenování místnosti").waitFor("Sterilizace").wait(1.0)
        assertEquals("E2801170000002100000B001 OPTICAL", posts().last())
    }

    @Test
    fun refusedOrUnreachablePostIsKeptAndFailedNameFetchedAgain() {
        rooms().tap("Sklad")
        server.fail += "api.example"
        // With the host failing, the name lookup shows Chyba serveru and the post fails. The post
        // is kept while the server is down and sent exactly once after it restarts, and a new
        // entry fetches the name again.
        enter(box).waitFor("Chyba serveru").wait(10.0).waitFor("Odeslání na server selhalo")
        server.stop()
        phone.wait(10.0)
        server = StandInServer.start()
        phone.wait(11.0)
        assertEquals(listOf("$box OPTICAL"), posts())
        enter(box).waitFor("Laparoskopický set 1")
    }

    @Test
    fun failedLoadRetriesAndEachRoomTypeOpensItsScreen() {
        // A failing inventory host gives the load-failure text; once it is cleared, Zkusit znovu
        // loads the rooms.
        server.fail += "inventory.example"
        toMainMenu().tap("Inventura").waitFor("Načítání místností selhalo")
        server.fail.clear()
        phone.tap("Zkusit znovu").waitFor("Sterilizace")
        // room opens the screen with Skenovat, Kontrola returns to the list, and Sterilizace opens
        // the scan screen with its end button.
        phone.tap(room).waitFor("Skenovat").tap("Kontrola").waitFor("Sterilizace")
        phone.tap("Sterilizace").waitFor("Ukončit skenování místnosti")
    }

    @Test
    fun unpackedRoomSyncsTagsAndSendsOverrides() {
        val tags = listOf("34155BF9C800004000011595", "34155BF9C8000040000129A0", "34155BF9C8000040000085A0")
        tags.forEach { phone.placeTag(it) }
        rooms("CHAINWAY").tap(room).tap("Skenovat").waitFor("Pinzeta anatomická 14 cm")
        // Tags placed before the room is opened are read on Skenovat and synced as the room's seen
        // set. Entering 5 as Počet sends the override BD027R = 5.
        assertEquals(tags.toSortedSet(), server.unpackedSeen(inv, room))
        phone.tap("Pinzeta anatomická 14 cm").type("Počet", "5").ime().waitFor("Počet: 5")
        assertEquals(mapOf("BD027R" to 5), server.unpackedOverrides(inv, room))
        phone.tap("Kontrola").waitFor("Sterilizace")
    }

    @Test
    fun tagReadDuringASyncGoesIntoTheNextOneAndTheLastOnLeaving() {
        // A1 is sent by the sync started here. B2, read while that sync runs, stays in toSend for
        // the next one.
        val vm = InventoryRFIDViewModel("INV-T").apply { setRoom(room) }
        vm.scannedRFID(EpcTag("A1"))
        vm.syncInventoryState()
        vm.scannedRFID(EpcTag("B2"))
        // Waits up to about 2 s for A1 to leave toSend.
        repeat(20) { if ("A1" in vm.toSend) phone.wait(0.1) }
        assertEquals(setOf("B2"), vm.toSend)
        // Clearing a ViewModelStore that holds vm clears the view model, which sends the remaining
        // B2, so the server ends up with both tags.
        ViewModelStore().apply { put("inventory", vm) }.clear()
        phone.wait(1.0)
        assertEquals(setOf("A1", "B2"), server.unpackedSeen("INV-T", room))
    }
}
