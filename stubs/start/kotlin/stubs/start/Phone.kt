// The phone around the app when it runs under Robolectric (not part of the app): taps and types
// as a person would, plays the browser for the sign-in, answers the camera and the gallery with a
// file, grants the permissions asked, places tags in the RFID reader's field and lets time pass.
// Used by the start (Start.kt) and by the tests.
package stubs.start

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.ComponentDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.test.performTouchInput
import org.publicvalue.multiplatform.oidc.appsupport.HandleRedirectActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import stubs.rfid.TagField
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import javax.net.ssl.SSLContext

class Phone(private val rule: AndroidComposeTestRule<*, out ComponentActivity>) {
    /** Urls the app opened in the browser, other than the sign-in page. */
    val opened = mutableListOf<String>()
    private var pick: Intent? = null
    private var permissionRequest: Intent? = null
    private val fieldNames = mutableMapOf<String, Int>()
    private val browser by lazy {
        HttpClient.newBuilder().sslContext(SSLContext.getDefault()).followRedirects(HttpClient.Redirect.NEVER).build()
    }

    /**
     * Every text on the screen, dialogs included, one a line; a checked control's first text is
     * marked "☑ ", a disabled one's " (disabled)".
     */
    fun text(): String {
        settle()
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            val first = lines.size
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) lines += "[${it.text}]" }
            node.children.forEach(::walk)
            if (lines.size > first && node.config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On) lines[first] = "☑ " + lines[first]
            if (lines.size > first && SemanticsProperties.Disabled in node.config) lines[first] += " (disabled)"
        }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        return lines.joinToString("\n")
    }

    fun shows(text: String) = text().lines().any { it.contains(text) }

    /** Lets time pass until the text is shown. */
    fun waitFor(text: String, seconds: Int = 20): Phone {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!shows(text)) {
            check(System.currentTimeMillis() < end) { "\"$text\" not shown; the screen:\n${text()}" }
            tick(50)
        }
        return this
    }

    /** While a dialog window is up, only its controls take taps and typing, as on a phone. */
    private fun inFront(matcher: SemanticsMatcher): SemanticsMatcher {
        val dialog = rule.onAllNodes(isDialog()).fetchSemanticsNodes().lastOrNull() ?: return matcher
        return matcher and hasAnyAncestor(SemanticsMatcher("in the dialog") { it.id == dialog.id })
    }

    private fun node(label: String): SemanticsNode? {
        settle()
        val matcher = inFront(hasText(label) or hasContentDescription(label))
        return rule.onAllNodes(matcher and hasClickAction()).fetchSemanticsNodes().firstOrNull()
            ?: rule.onAllNodes(matcher).fetchSemanticsNodes().firstOrNull()
    }

    private fun find(label: String): SemanticsNodeInteraction {
        val node = checkNotNull(node(label)) { "No \"$label\" on the screen:\n${text()}" }
        return rule.onAllNodes(hasText(label) or hasContentDescription(label)).let { all ->
            val nodes = all.fetchSemanticsNodes()
            all[nodes.indexOfFirst { it.id == node.id }]
        }.also { target ->
            // Each scrollable around the control, outermost first, then the control itself, so
            // that one inside a scrolled list (a row of photos in a scrolled column) comes in view.
            generateSequence(node.parent) { it.parent }.filter { SemanticsActions.ScrollBy in it.config }
                .toList().asReversed().forEach { outer ->
                    runCatching { rule.onNode(SemanticsMatcher("node ${outer.id}") { it.id == outer.id }).performScrollTo() }
                }
            runCatching { target.performScrollTo() }
        }
    }

    fun tap(label: String) = apply { find(label).performClick(); settle() }

    fun longPress(label: String) = apply { find(label).performTouchInput { longClick() }; settle() }

    /**
     * Types into the field named by its label, placeholder or the text it holds, over the text it
     * holds, as a person who selects that text first. A field once typed into keeps the name it was
     * found by, so that one named by its placeholder can be typed into again.
     */
    fun type(field: String, text: String) = apply {
        settle()
        val editable = inFront(hasSetTextAction())
        val named = rule.onAllNodes(editable and hasText(field)).fetchSemanticsNodes().firstOrNull()
        val id = named?.id ?: fieldNames[field]
        val input = rule.onNode(editable and SemanticsMatcher("field $field") { it.id == id })
        val node = input.fetchSemanticsNode("No field \"$field\" on the screen")
        fieldNames[field] = node.id
        val old = node.config.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty()
        runCatching { input.performScrollTo() }
        input.requestFocus()
        if (old.isNotEmpty()) input.performTextInputSelection(TextRange(0, old.length))
        input.performTextInput(text)
        settle()
    }

    /** The keyboard's action key, in the field that has the focus. */
    fun ime() = apply {
        val fields = rule.onAllNodes(hasSetTextAction())
        val focused = fields.fetchSemanticsNodes().indexOfFirst { it.config.getOrNull(SemanticsProperties.Focused) == true }
        fields[maxOf(focused, 0)].performImeAction()
        settle()
    }

    /** The back key: it goes to the dialog window that is up, if any, else to the activity. */
    fun back() = apply {
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as? ComponentDialog
        (dialog?.onBackPressedDispatcher ?: rule.activity.onBackPressedDispatcher).onBackPressed()
        settle()
    }

    /**
     * Lets time pass on the app's clock; the stand-ins answer in real time, of which each 100 ms of
     * the app's clock takes realMillis.
     */
    fun wait(seconds: Double, realMillis: Long = 100) = apply {
        repeat((seconds * 10).toInt()) { tick(100, realMillis); settle() }
        settle()
    }

    private fun tick(millis: Long, realMillis: Long = millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        browse()
        Thread.sleep(realMillis)
    }

    fun maker(name: String) = apply { ShadowBuild.setManufacturer(name) }

    fun placeTag(epc: String, rssi: Int = -45) = apply { TagField.place(epc, rssi) }

    fun removeTag(epc: String) = apply { TagField.remove(epc) }

    /** Answers the permission request the app made, as Android's permission dialog does. */
    fun permissions(grant: Boolean) = apply {
        settle()
        val intent = checkNotNull(permissionRequest) { "No permission asked" }
        permissionRequest = null
        val perms = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).orEmpty()
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(perms.size) { result })
        shadowOf(rule.activity).receiveResult(intent, Activity.RESULT_OK, answer)
        settle()
    }

    /** Answers the camera or the gallery the app opened with a copy of the file. */
    fun answerPick(file: File) = apply {
        settle()
        val intent = checkNotNull(pick) { "Neither camera nor gallery is open" }
        pick = null
        val app = RuntimeEnvironment.getApplication()
        val data = if (intent.action == MediaStore.ACTION_IMAGE_CAPTURE) {
            @Suppress("DEPRECATION")
            val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            app.contentResolver.openOutputStream(output)!!.use { it.write(file.readBytes()) }
            null
        } else {
            Intent().setData(Uri.fromFile(file))
        }
        shadowOf(rule.activity).receiveResult(intent, Activity.RESULT_OK, data)
        settle()
    }

    /** Signs in through the stand-in sign-in service, and waits while the browser is open. */
    fun signIn() = apply {
        if (shows("Přihlásit se")) tap("Přihlásit se")
        val end = System.currentTimeMillis() + 20_000
        while (shows("Dokonči přihlášení") && System.currentTimeMillis() < end) tick(50)
    }

    /** Handles what the app opened: the sign-in page, camera, gallery, or any other url. */
    private fun browse() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: return
            val url = intent.dataString
            when {
                intent.action == MediaStore.ACTION_IMAGE_CAPTURE || intent.action == Intent.ACTION_OPEN_DOCUMENT -> pick = intent
                intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS -> permissionRequest = intent
                intent.action == Intent.ACTION_VIEW && url != null && url.startsWith("https://auth.example/") -> {
                    val answer = browser.send(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.discarding())
                    val location = answer.headers().firstValue("Location").orElse(null)
                    if (location == null) println("browser: ${answer.statusCode()} at $url")
                    else Robolectric.buildActivity(HandleRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(location))).setup()
                }
                url != null -> { opened += url; println("opened: $url") }
            }
        }
    }

    private fun settle() {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            browse()
            rule.waitForIdle()
        }
    }
}
