// The start (not part of the app): runs MainActivity under Robolectric with the stand-in servers,
// reads steps from standard input, one a line, and prints the screen's text after each.
package stubs.start

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.graphics.asAndroidBitmap
import cz.taldafen.glapp.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.rfid.TagField
import stubs.server.StandInServer
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
class Start {
    // v2: effects run on a StandardTestDispatcher, so work resumed by a server's reply goes on on the
    // main thread, as on a phone.
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private lateinit var server: StandInServer

    @Before
    fun startServers() {
        server = StandInServer.start(File(System.getProperty("stubs.data", "stubs/data.json")))
    }

    @After
    fun stopServers() = server.stop()

    @Test
    fun run() {
        val phone = Phone(rule)
        var printed = 0
        for (line in generateSequence(::readLine)) {
            val step = line.trim()
            if (step.isEmpty() || step.startsWith("#")) continue
            val (verb, rest) = step.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" }.trim() }
            println("> $step")
            try {
                when (verb) {
                    "show" -> {}
                    "tap" -> if (rest == "Přihlásit se") phone.signIn() else phone.tap(rest)
                    "longpress" -> phone.longPress(rest)
                    "type" -> rest.split("=", limit = 2).let { phone.type(it[0].trim(), it[1].trim()) }
                    "ime" -> phone.ime()
                    "back" -> phone.back()
                    "wait" -> phone.wait(rest.toDouble())
                    "tag" -> rest.split(" ").let { phone.placeTag(it[0], it.getOrNull(1)?.toInt() ?: -45) }
                    "untag" -> phone.removeTag(rest)
                    "charger" -> TagField.chargerConnected = rest == "on"
                    "maker" -> phone.maker(rest)
                    "allow" -> phone.permissions(grant = true)
                    "deny" -> phone.permissions(grant = false)
                    "camera", "gallery" -> phone.answerPick(File(rest))
                    "screenshot" -> File(rest).outputStream().use {
                        rule.onRoot().captureToImage().asAndroidBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
                    }
                    else -> println("unknown step: $verb")
                }
            } catch (e: Throwable) {
                println("failed: ${e.message?.lines()?.first()}")
            }
            val changes = server.changes
            changes.drop(printed).forEach { println("server: $it") }
            printed = changes.size
            println(phone.text())
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            args.firstOrNull()?.let { System.setProperty("stubs.data", it) }
            val result = JUnitCore().run(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
