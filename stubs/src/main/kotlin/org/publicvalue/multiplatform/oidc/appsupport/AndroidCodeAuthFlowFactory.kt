// Stand-in for the Android part of the OIDC client library (its Android artifacts are not served;
// the library's own jvm artifacts do the OpenID Connect work): opens the sign-in page in the
// phone's browser and takes the redirect back through HandleRedirectActivity.
package org.publicvalue.multiplatform.oidc.appsupport

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import io.ktor.http.Url
import kotlinx.coroutines.CompletableDeferred
import org.publicvalue.multiplatform.oidc.OpenIdConnectClient
import org.publicvalue.multiplatform.oidc.OpenIdConnectException
import org.publicvalue.multiplatform.oidc.flows.CodeAuthFlow
import org.publicvalue.multiplatform.oidc.flows.CodeAuthFlowFactory
import org.publicvalue.multiplatform.oidc.flows.EndSessionFlow
import org.publicvalue.multiplatform.oidc.flows.PreferencesCodeAuthFlow
import org.publicvalue.multiplatform.oidc.preferences.Preferences
import org.publicvalue.multiplatform.oidc.preferences.setResponseUri
import org.publicvalue.multiplatform.oidc.types.AuthCodeRequest

class AndroidCodeAuthFlowFactory(private val useWebView: Boolean = false) : CodeAuthFlowFactory {
    private var activity: ComponentActivity? = null

    /**
     * The pending request and the redirect that answers it, kept while the browser is open.
     */
    private val preferences = object : Preferences {
        private val values = mutableMapOf<String, String>()
        override suspend fun get(key: String) = values[key]
        override suspend fun put(key: String, value: String) { values[key] = value }
        override suspend fun remove(key: String) { values.remove(key) }
        override suspend fun clear() = values.clear()
    }

    fun registerActivity(activity: ComponentActivity) {
        this.activity = activity
    }

    override fun createAuthFlow(client: OpenIdConnectClient): CodeAuthFlow = object : PreferencesCodeAuthFlow(client, preferences) {
        override suspend fun startLoginFlow(request: AuthCodeRequest) {
            val activity = activity ?: throw OpenIdConnectException.AuthenticationFailure("No activity registered")
            val redirect = CompletableDeferred<Uri>()
            HandleRedirectActivity.pending = redirect
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString())))
            preferences.setResponseUri(Url(redirect.await().toString()))
        }
    }

    override fun createEndSessionFlow(client: OpenIdConnectClient): EndSessionFlow =
        throw UnsupportedOperationException("The app never signs out through the provider")
}
