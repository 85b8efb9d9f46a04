// Stand-in for the OIDC client library org.dortario.multiplatform.oidc (not served under this
// name): a small working OpenID Connect client with the members the app calls.
package org.dortario.multiplatform.oidc

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.URLBuilder
import io.ktor.http.isSuccess
import io.ktor.http.parameters
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.dortario.multiplatform.oidc.types.CodeChallengeMethod
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

class OpenIdConnectClientConfig {
    var clientId: String? = null
    var clientSecret: String? = null
    var scope: String? = null
    var codeChallengeMethod: CodeChallengeMethod = CodeChallengeMethod.S256
    var redirectUri: String? = null
}

/**
 * The tokens of a token endpoint's answer.
 */
data class AccessTokenResponse(
    val access_token: String,
    val refresh_token: String?,
    val id_token: String?,
)

/**
 * One authorization request: the url to open, and what the redirect must bring back.
 */
class AuthCodeRequest(val url: String, val state: String, val codeVerifier: String)

class OpenIdConnectClient(val discoveryUri: String, block: OpenIdConnectClientConfig.() -> Unit) {
    val config = OpenIdConnectClientConfig().apply(block)
    private val http = HttpClient()
    private var discovery: JsonObject? = null

    private suspend fun endpoint(name: String): String {
        val document = discovery ?: Json.parseToJsonElement(get(discoveryUri)).jsonObject.also { discovery = it }
        return document.getValue(name).jsonPrimitive.content
    }

    private suspend fun get(url: String): String {
        val response = http.get(url)
        if (!response.status.isSuccess()) throw OpenIdConnectException("$url answered ${response.status}")
        return response.bodyAsText()
    }

    /**
     * The authorization url with a fresh state and, for S256, a PKCE challenge.
     */
    suspend fun createAuthorizationCodeRequest(): AuthCodeRequest {
        val state = random()
        val verifier = random()
        val url = URLBuilder(endpoint("authorization_endpoint")).apply {
            parameters.append("response_type", "code")
            parameters.append("client_id", config.clientId ?: "")
            parameters.append("redirect_uri", config.redirectUri ?: "")
            config.scope?.let { parameters.append("scope", it) }
            parameters.append("state", state)
            if (config.codeChallengeMethod == CodeChallengeMethod.S256) {
                val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())
                parameters.append("code_challenge", base64Url(digest))
                parameters.append("code_challenge_method", "S256")
            }
        }.buildString()
        return AuthCodeRequest(url, state, verifier)
    }

    /**
     * Exchanges the code that the redirect brought for tokens.
     */
    suspend fun exchangeToken(request: AuthCodeRequest, code: String): AccessTokenResponse {
        val response = http.submitForm(endpoint("token_endpoint"), parameters {
            append("grant_type", "authorization_code")
            append("code", code)
            append("redirect_uri", config.redirectUri ?: "")
            append("client_id", config.clientId ?: "")
            config.clientSecret?.let { append("client_secret", it) }
            if (config.codeChallengeMethod == CodeChallengeMethod.S256) append("code_verifier", request.codeVerifier)
        })
        val text = response.bodyAsText()
        if (!response.status.isSuccess()) throw OpenIdConnectException("Token request failed: ${response.status} $text")
        val tokens = Json.parseToJsonElement(text).jsonObject
        fun token(name: String) = tokens[name]?.jsonPrimitive?.content
        return AccessTokenResponse(
            token("access_token") ?: throw OpenIdConnectException("No access token"),
            token("refresh_token"),
            token("id_token"),
        )
    }

    private fun random(): String = base64Url(ByteArray(32).also { SecureRandom().nextBytes(it) })

    private fun base64Url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}

class OpenIdConnectException(message: String) : Exception(message)
