package cz.taldafen.glapp

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import cz.taldafen.glapp.hardcoded.OIDCClient
import cz.taldafen.glapp.persistence.tokenStore
import io.ktor.client.HttpClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.publicvalue.multiplatform.oidc.flows.CodeAuthFlowFactory

/**
 * Signs the user in with the OIDC code flow; the tokens are kept in the token store.
 */
class AppAuthModel(private val codeAuthFlowFactory: CodeAuthFlowFactory) : ViewModel() {
    sealed interface AuthState {
        data object Authenticating : AuthState
        data class Authenticated(val client: HttpClient) : AuthState
        data class Failed(val error: Throwable) : AuthState
    }

    private val log = Logger.withTag("AppAuthModel")

    /**
     * Null until the sign-in is started.
     */
    val authentication = mutableStateOf<AuthState?>(null)

    private var flow: Job? = null

    fun startAuthentication() {
        // A new attempt replaces one that still waits for the browser.
        flow?.cancel()
        authentication.value = AuthState.Authenticating
        flow = viewModelScope.launch {
            authentication.value = try {
                val tokens = codeAuthFlowFactory.createAuthFlow(OIDCClient).getAccessToken()
                tokenStore.saveTokens(tokens.access_token, tokens.refresh_token, tokens.id_token)
                AuthState.Authenticated(httpClient)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.e(e) { "Sign-in failed" }
                AuthState.Failed(e)
            }
        }
    }
}
