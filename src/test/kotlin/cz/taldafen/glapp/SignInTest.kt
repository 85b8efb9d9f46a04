/*
 * Tests sign-in. The start screen offers Přihlásit se, and a completed sign-in stores the access,
 * refresh and ID tokens and moves on to the permission gate. A refused sign-in shows the failure
 * text until Zkusit znovu starts a new attempt.
 */
package cz.taldafen.glapp

import cz.taldafen.glapp.persistence.tokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    @Test
    fun startShowsTheSignInButton() {
        assertTrue(phone.shows("Přihlásit se"))
    }

    @Test
    fun signInSavesTheTokensAndOpensThePermissionGate() {
        phone.tap("Přihlásit se")
        assertTrue(phone.shows("Dokonči přihlášení"))
        phone.signIn().waitFor("Grant permissions")
        // The tokens are read back from tokenStore, where AppAuthModel saves them after a
        // successful sign-in.
        runBlocking {
            assertNotNull(tokenStore.getAccessToken())
            assertNotNull(tokenStore.getRefreshToken())
            assertNotNull(tokenStore.getIdToken())
        }
    }

    @Test
    fun refusedSignInFailsAndRetryStartsAgain() {
        server.refuseSignIn = true
        phone.signIn().waitFor("Přihlášení selhalo :/")
        server.refuseSignIn = false
        phone.tap("Zkusit znovu").signIn().waitFor("Grant permissions")
    }
}
