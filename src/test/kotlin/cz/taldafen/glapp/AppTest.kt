package cz.taldafen.glapp

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import cz.taldafen.glapp.epcdrivers.DebugAndroidEpc
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.rfid.TagField
import stubs.server.StandInServer
import stubs.start.Phone

/**
 * MainActivity as Android starts it, with the stand-in servers answering and the phone around it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    // v2: effects run on a StandardTestDispatcher, so work resumed by a server's reply goes on on the
    // main thread, as on a phone.
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    lateinit var server: StandInServer

    val phone by lazy { Phone(rule) }

    @Before
    fun startServers() {
        TagField.clear()
        TagField.chargerConnected = false
        server = StandInServer.start()
    }

    /** The readers are singletons that outlive a test: a debug scan left running would ignore the next start. */
    @After
    fun stopServers() {
        DebugAndroidEpc.stopEpcScan()
        server.stop()
    }

    /** Signs in, grants the permissions and waits for the main menu. */
    fun toMainMenu(): Phone = phone.signIn().tap("Grant permissions").permissions(grant = true).waitFor("Inventura")
}
