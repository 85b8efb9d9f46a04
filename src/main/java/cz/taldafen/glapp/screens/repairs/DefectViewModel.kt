/*
 * Backs a screen for recording a repair defect against an EPC: it loads any existing record, lets
 * the user edit a description, a set of issues and attached images, then creates or patches the
 * record. The screen state moves from Loading to Editing or FailedLoading, and submit moves
 * Editing to Saving, then to Saved or SaveFailed. From SaveFailed, resetToEditing returns to
 * Editing. Each image tracks its own upload in a separate flow, and only finished uploads are sent
 * on submit.
 */
package cz.taldafen.glapp.screens.repairs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import cz.taldafen.glapp.PickedImage
import cz.taldafen.glapp.PresignRequest
import cz.taldafen.glapp.PresignedUrl
import cz.taldafen.glapp.httpClient
import cz.taldafen.glapp.readFile
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url
import io.ktor.http.contentType
import io.ktor.http.fullPath
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val REPAIRS = "https://catalog.example/repairs"

class DefectViewModel : ViewModel() {
    /**
     * Carries the epc and the optional record id across phases, so a failed save can resume
     * editing with the same target.
     */
    sealed interface State {
        // Work
        object Loading : State
        object Saving : State

        // Errors
        data class FailedLoading(val epc: String) : State
        data class SaveFailed(val epc: String, val id: String?) : State

        // User interface
        data class Editing(val epc: String, val id: String?) : State
        object Saved : State
    }

    /**
     * The per-image flow lets the UI watch each upload on its own, independent of the screen-wide
     * state.
     */
    data class Image(val selectedImage: PickedImage, val state: MutableStateFlow<State>) {
        sealed interface State {
            object Uploading : State
            data class Uploaded(val id: String) : State
            object Failed : State
        }
    }

    private val _state = MutableStateFlow<State>(State.Loading)

    val availableIssues = listOf(
        "Damaged Tip",
        "Dull Tip",
        "Misaligned",
        "Cracked",
        "Stiff / Loose Hinge",
        "Ratchet Issue",
        "Corrosion",
        "EPC Tag",
        "Other (Specify)"
    )

    val description = MutableStateFlow("")
    val issues = MutableStateFlow(setOf<String>())
    val state = _state.asStateFlow()
    val images = MutableStateFlow(listOf<Image>())
    /**
     * Both parts must hold, so a blank description with two issues ticked still gives false.
     */
    val submittable: Boolean
        get() = description.value.isNotBlank() and issues.value.isNotEmpty()

    /**
     * Always passes through Loading first, so a reload hides any form that is already shown.
     */
    fun loadDefect(id: String) = viewModelScope.launch {
        _state.value = State.Loading

        try {
            val response = httpClient.request("$REPAIRS/search?epc=$id") {
                method = HttpMethod.Get
            }

            // A 404 is treated as a new defect: the id stays null, so a later submit uses POST
            // instead of PATCH.
            if (response.status == HttpStatusCode.NotFound) {
                setDefect(id, null)
                return@launch
            }

            val defect = response.body<RepairTracking?>()

            setDefect(id, defect)
        } catch (e: Exception) {
            Log.e(e) { "Failed loading defect" }

            _state.value = State.FailedLoading(id)
        }
    }

    /**
     * Missing fields fall back to empty values, so a new defect starts with a blank form.
     */
    private fun setDefect(epc: String, defect: RepairTracking?) {
        description.value = defect?.issueDescription ?: ""
        issues.value = defect?.issues?.toSet() ?: emptySet()

        _state.value = State.Editing(epc, defect?.uuid)
    }

    fun addImage(image: PickedImage) {
        val entry = Image(image, MutableStateFlow(Image.State.Uploading))

        // This check runs before the entry is listed or any upload starts, so a non-file uri
        // throws to the caller and leaves the list unchanged.
        require(entry.selectedImage.uri.startsWith("file://")) { "Only local files are supported." }

        // The image is listed at once as Uploading, before any network call finishes.
        images.value += entry

        viewModelScope.launch {
            try {
                val url = Url(entry.selectedImage.uri)
                val path = url.fullPath

                val response = httpClient.request("$REPAIRS/file/presigned") {
                    method = HttpMethod.Post
                    contentType(ContentType.Application.Json)
                    setBody(PresignRequest(url.segments.last()))
                }

                val signedUrl = response.body<PresignedUrl>()

                // The bytes are read from the local path and PUT straight to the signed URL, not
                // to the repairs service.
                val upload = httpClient.request(signedUrl.url) {
                    method = HttpMethod.Put
                    setBody(readFile(path))
                }

                entry.state.value =
                    if (upload.status.isSuccess())
                        // The key from the presign reply, not the URL, is what a later submit
                        // attaches.
                        Image.State.Uploaded(signedUrl.key)
                    else
                        Image.State.Failed
            } catch (e: Exception) {
                entry.state.value = Image.State.Failed

                Log.e(e) { "Failed to upload image" }
            }
        }
    }

    fun removeImage(image: Image) {
        // The entry leaves the list even if its upload is still running, so that upload's result
        // is never sent.
        images.value -= image
    }

    fun setDescription(text: String) {
        description.value = text
    }

    fun toggleIssue(issue: String) {
        if (issues.value.contains(issue))
            issues.value -= issue
        else
            issues.value += issue
    }

    fun submit() {
        // Does nothing unless the form is valid and the state is Editing, so a second tap during
        // Saving is ignored.
        if (!submittable) return

        val editing = state.value as? State.Editing ?: return
        val (epc, id) = editing

        _state.value = State.Saving

        viewModelScope.launch {
            try {
                // A defect without an id is created, an existing one is patched
                val response = if (id == null)
                    httpClient.request(REPAIRS) {
                        method = HttpMethod.Post
                        contentType(ContentType.Application.Json)
                        setBody(request(epc))
                    }
                else
                    httpClient.request("$REPAIRS/$id") {
                        method = HttpMethod.Patch
                        contentType(ContentType.Application.Json)
                        setBody(request(epc).toPatch())
                    }

                // Any non-success status counts as a failure, but the epc and id are kept so the
                // user can retry.
                if (response.status.isSuccess())
                    _state.value = State.Saved
                else
                    _state.value = State.SaveFailed(epc, id)
            } catch (e: Exception) {
                _state.value = State.SaveFailed(epc, id)

                Logger.e(e) { "Failed saving state" }
            }
        }
    }

    /**
     * Takes a snapshot of the form when called; images that are still Uploading or have Failed are
     * left out of the list.
     */
    internal fun request(epc: String) = RepairTrackingRequest(
        epc,
        issues.value.toList(),
        description.value,
        images.value.mapNotNull { (it.state.value as? Image.State.Uploaded)?.id }
    )

    /**
     * Rebuilds Editing from the failed state and keeps the form fields as they were.
     */
    fun resetToEditing(from: State.SaveFailed) {
        _state.value = State.Editing(from.epc, from.id)
    }
}
