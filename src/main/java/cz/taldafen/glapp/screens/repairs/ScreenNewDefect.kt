/*
 * Builds the defect-reporting screens on top of a DefectViewModel. ScreenDefectManager loads a
 * defect by id and picks what to show from the model's state: a spinner, the editor, or a message
 * screen. The editor runs its own small navigation graph, with the form as the start route and a
 * camera route whose captured image goes into the model through addImage. Form fields read the
 * model's flows with collectAsState and write back through its setters, and the send button calls
 * submit.
 */
package cz.taldafen.glapp.screens.repairs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import co.touchlab.kermit.Logger
import cz.taldafen.glapp.ImagePicker
import cz.taldafen.glapp.ImageTaker
import cz.taldafen.glapp.PlatformInfo
import cz.taldafen.glapp.components.MessageScreen
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * Tags log output with the view model's qualified class name, or with the fallback when
 * qualifiedName returns null.
 */
internal val Log = Logger.withTag(DefectViewModel::class.qualifiedName ?: "")

@Composable
fun ScreenDefectManager(id: String) {
    // The factory lambda runs only when the current ViewModelStoreOwner has no DefectViewModel
    // yet, so recompositions reuse the same model and its state.
    val model = viewModel { DefectViewModel() }
    // Keyed on id, the load runs again only when id changes; a failed load is retried through the
    // message screen's button instead.
    LaunchedEffect(id) { model.loadDefect(id) }
    // Reading .value here makes this composable recompose on every state change, which swaps the
    // whole screen.
    val state = model.state.collectAsState().value
    // Loading and Saving share the spinner, and a failed save hands its state back to
    // resetToEditing, so the user returns to the form.
    when(state) {
        DefectViewModel.State.Loading,
        DefectViewModel.State.Saving -> Column(modifier = Modifier.fillMaxSize()) { CircularProgressIndicator() }
        is DefectViewModel.State.Editing -> DefectEditor(model)
        is DefectViewModel.State.FailedLoading -> MessageScreen("Couldn't load the defect", Icons.Default.Error, { model.loadDefect(id) }, "Try again", Icons.Default.Refresh)
        is DefectViewModel.State.SaveFailed -> MessageScreen("Error occured while saving", Icons.Default.Error, { model.resetToEditing(state) }, "Return")
        // No callback is passed, so this branch ends the flow for this screen.
        DefectViewModel.State.Saved -> MessageScreen("Saved successfully", Icons.Default.CheckCircle)
    }
}

@Composable
private fun DefectEditor(model: DefectViewModel) {
    // The controller is remembered here, so the camera route exists only while the editor state is
    // shown and is rebuilt after leaving it.
    val controller = rememberNavController()
    // Unit serves as the type-safe start route, which is the form itself.
    NavHost(controller, Unit) {
        composable<Unit> { Editor(model, controller) }
        // Only the first callback receives an image, which is added before popping back to the
        // form; the other two just pop back.
        composable<Camera> { ImageTaker({ model.addImage(it); controller.popBackStack() }, { controller.popBackStack() }, { controller.popBackStack() }) }

    }
}

@Preview
@Composable
fun ErrorScreenPreview() {
    MessageScreen("Error occured while saving", Icons.Default.CheckCircle, {}, "Return")
}

@Composable
internal fun Editor(model: DefectViewModel, controller: NavHostController) {
    // Local flag for the picker overlay; every picker callback clears it, so the picker closes
    // after any outcome and adds each returned image first.
    var showImagePicker by remember { mutableStateOf(false) }
    if(showImagePicker) ImagePicker(
        { it.forEach(model::addImage); showImagePicker = false},
        { showImagePicker = false },
        { showImagePicker = false }
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = "Report Defect",
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "Select observed issues, provide details, and attach photos.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // Tapping an issue calls toggleIssue, and the new set flows back through this collected
        // value.
        val issues = model.issues.collectAsState().value
        IssuesSelector(
            issuesOptions = model.availableIssues,
            value = issues,
            onStateChange = model::toggleIssue
        )

        DescriptionSection(
            description = model.description.collectAsState().value,
            onChange = model::setDescription
        )

        // The add action opens the camera route when PlatformInfo.supportCamera is true and
        // otherwise shows the image picker.
        DefaultCard {
            val images = model.images.collectAsState().value
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Photos of Damage",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Medium,
                    )
                    // With no photos the count is hidden; with 3 it reads "3 photo(s)".
                    if (images.isNotEmpty()) {
                        Text(
                            text = "${images.size} photo(s)",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // Retrying replaces the photo by removing it and then adding its selectedImage.
                PhotoRow(
                    photos = images,
                    onAddClicked = {
                        if (PlatformInfo.supportCamera) controller.navigate(Camera)
                        else showImagePicker = true
                    },
                    onRemoveClicked = model::removeImage,
                    onRetryClicked = {
                        model.removeImage(it)
                        model.addImage(it.selectedImage)
                    }
                )
            }
        }

        // The button's enabled flag follows model.submittable as read during this composition.
        Button(
            onClick = model::submit,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            enabled = model.submittable,
            shape = RoundedCornerShape(16.dp),
        ) {
            Text(
                text = "Send Request",
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * Wraps content in a full-width card with 16dp rounded corners and 4dp elevation, shared by the
 * photo section.
 */
@Composable
fun DefaultCard(block: @Composable () -> Unit) = Card(
    modifier = Modifier
        .fillMaxWidth(),
    shape = RoundedCornerShape(16.dp),
    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    content = {
        block()
    },
)
