// Stand-in for the OIDC client library org.dortario.multiplatform.oidc (not served under this
// name): opens the sign-in page in the phone's browser and takes the redirect back through
// HandleRedirectActivity.
package org.dortario.multiplatform.oidc.appsupport

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import kotlinx.coroutines.CompletableDeferred
import org.dortario.multiplatform.oidc.AccessTokenResponse
import org.dortario.multiplatform.oidc.OpenIdConnectClient
import org.dortario.multiplatform.oidc.OpenIdConnectException

class AndroidCodeAuthFlowFactory(private val useWebView: Boolean = false) : CodeAuthFlowFactory {
    private var activity: ComponentActivity? = null

    fun registerActivity(activity: ComponentActivity) {
        this.activity = activity
    }

    override fun createAuthFlow(client: OpenIdConnectClient): CodeAuthFlow = object : CodeAuthFlow {
        override suspend fun getAccessToken(): AccessTokenResponse {
            val activity = activity ?: throw OpenIdConnectException("No activity registered")
            val request = client.createAuthorizationCodeRequest()
            val redirect = CompletableDeferred<Uri>()
            HandleRedirectActivity.pending = redirect
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request.url)))
            val uri = redirect.await()
            if (uri.getQueryParameter("state") != request.state) throw OpenIdConnectException("State mismatch")
            uri.getQueryParameter("error")?.let { throw OpenIdConnectException("Sign-in refused: $it") }
            val code = uri.getQueryParameter("code") ?: throw OpenIdConnectException("No code in $uri")
            return client.exchangeToken(request, code)
        }
    }
}
