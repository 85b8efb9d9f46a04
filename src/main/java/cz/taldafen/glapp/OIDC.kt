/*
 * Gates composable content behind a sign-in state held in an AppAuthModel view model. Depending on
 * that state it shows a centered sign-in button, a progress view with a retry button, or a failure
 * message with a retry button. Only in the Authenticated state does it render the content,
 * exposing that state's HttpClient to it through LocalHttpClient.
 */
package cz.taldafen.glapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import io.ktor.client.HttpClient
import org.publicvalue.multiplatform.oidc.flows.CodeAuthFlowFactory

/**
 * Its default factory throws, so any read of LocalHttpClient from a composition outside the
 * Authenticated branch of AuthenticationProvider fails instead of yielding a client.
 */
val LocalHttpClient = compositionLocalOf<HttpClient> { error("No available authentication client. Have you tried to use LocalKtorClient without properly initializing authentication via AuthenticationProvider?") }

@Composable
fun AuthenticationProvider(
    codeAuthFactory: CodeAuthFlowFactory,
    onAuthenticated: @Composable () -> Unit
) {
    // viewModel keeps one AppAuthModel per ViewModelStoreOwner across recompositions and
    // configuration changes, so codeAuthFactory is only used when the model is first created.
    val authModel = viewModel<AppAuthModel> { AppAuthModel(codeAuthFactory) }

    Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null state falls through to the sign-in button in the elvis branch.
        authModel.authentication.value?.let { auth ->
            when (auth) {
                AppAuthModel.AuthState.Authenticating -> {
                    Text("Dokonči přihlášení")
                    CircularProgressIndicator()
                    // Calls startAuthentication again while the progress indicator is still on
                    // screen.
                    TextButton(onClick = { authModel.startAuthentication() }) {
                        Text("Zkusit znovu")
                    }
                }

                is AppAuthModel.AuthState.Authenticated -> {
                    // The client is provided only to onAuthenticated, so content reading
                    // LocalHttpClient gets this authenticated state's client.
                    CompositionLocalProvider(
                        LocalHttpClient provides auth.client
                    ) {
                        onAuthenticated()
                    }
                }
                is AppAuthModel.AuthState.Failed -> {
                    Text("Přihlášení selhalo :/")
                    OutlinedButton(onClick = { authModel.startAuthentication() }) {
                        Text("Zkusit znovu")
                    }
                }
            }
        } ?: OutlinedButton(onClick = { authModel.startAuthentication() }) {
            Text("Přihlásit se")
        }

    }
}
