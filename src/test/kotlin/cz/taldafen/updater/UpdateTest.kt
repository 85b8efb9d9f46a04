package cz.taldafen.updater

import cz.taldafen.glapp.AppTest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateTest : AppTest() {
    /**
     * Replaces the server's update.json so the next check sees these versions and this URL.
     */
    private fun update(minimal: Int, current: Int) {
        server.updateInfo = Json.parseToJsonElement(
            """{"minimalVersion": $minimal, "currentVersion": $current, "url": "https://app.example/glapp.apk"}"""
        ).jsonObject
    }

    @Test
    fun requiredUpdateBlocksAndOpensTheUpdateUrl() {
        // The update is required here but only recommended when the minimum is 100, so the
        // installed version lies between 100 and 203.
        update(minimal = 204, current = 204)
        toMainMenu().waitFor("Je potřeba aktualizovat na vyšší verzi").tap("Aktualizovat")
        assertEquals(listOf("https://app.example/glapp.apk"), phone.opened)
        assertTrue(phone.back().wait(1.0).shows("Je potřeba aktualizovat na vyšší verzi"))
    }

    @Test
    fun recommendedUpdateShowsADismissableSheet() {
        update(minimal = 100, current = 204)
        toMainMenu().waitFor("Je k dispozici aktualizace").tap("Aktualizovat")
        assertEquals(listOf("https://app.example/glapp.apk"), phone.opened)
        assertFalse(phone.back().wait(1.0).shows("Je k dispozici aktualizace"))
        assertTrue(phone.shows("Inventura"))
    }

    @Test
    fun upToDateShowsNothing() {
        toMainMenu().wait(2.0)
        assertFalse(phone.shows("Aktualizovat"))
    }

    @Test
    fun updateStates() = runBlocking {
        val updater = Updater("https://app.example/update.json")
        update(minimal = 204, current = 205)
        assertEquals(UpdateAvailable(UpdateType.REQUIRED, "https://app.example/glapp.apk"), updater.getUpdateState(203))
        assertEquals(UpdateAvailable(UpdateType.RECOMMENDED, "https://app.example/glapp.apk"), updater.getUpdateState(204))
        assertEquals(UpToDate, updater.getUpdateState(205))
        server.fail += "app.example"
        assertEquals(Unknown, updater.getUpdateState(203))
    }
}
