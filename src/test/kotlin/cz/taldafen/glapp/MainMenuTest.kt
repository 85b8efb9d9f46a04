/*
 * Checks that each main-menu entry opens its screen and hides the menu, and that back returns to
 * it. With a maker that has no EPC support, Skenovat vše shows the unsupported notice.
 */
package cz.taldafen.glapp

import org.junit.Assert.assertFalse
import org.junit.Test

class MainMenuTest : AppTest() {
    @Test
    fun eachItemOpensItsScreenAndBackReturns() {
        phone.maker("Other")
        toMainMenu()
        for ((item, screen) in listOf(
            "Inventura" to "Výber miestnosti",
            "Najít box" to "Find Box",
            "Požadavek na opravu" to "Create a Repair Request",
            "Skenovat vše" to "This platform does not support",
        )) {
            phone.tap(item).waitFor(screen)
            assertFalse(phone.shows("Seznam všech čipů"))
            phone.back().waitFor("Seznam všech čipů v dosahu čtečky")
        }
    }

    @Test
    fun settingsButtonOpensSettings() {
        // Settings hides the menu, and back brings it back.
        toMainMenu().tap("Settings")
        assertFalse(phone.shows("Inventura"))
        phone.back().waitFor("Inventura")
    }
}
