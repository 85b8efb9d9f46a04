/*
 * Tests the camera permission gate: granting opens the main menu, while denying keeps the Grant
 * permissions button, which asks again when tapped.
 */
package cz.taldafen.glapp

import org.junit.Assert.assertFalse
import org.junit.Test

class PermissionGateTest : AppTest() {
    @Test
    fun grantedCameraOpensTheMainMenu() {
        toMainMenu()
        assertFalse(phone.shows("Grant permissions"))
    }

    @Test
    fun deniedCameraKeepsTheGateUntilGrantedLater() {
        phone.signIn().tap("Grant permissions").permissions(grant = false)
        phone.waitFor("Grant permissions")
        assertFalse(phone.shows("Inventura"))
        phone.tap("Grant permissions").permissions(grant = true).waitFor("Inventura")
    }
}
