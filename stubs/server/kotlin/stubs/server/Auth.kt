// Stand-in for the OIDC sign-in service at auth.example, realm /realms/app (not the real service):
// discovery, an authorization endpoint that approves at once (authorization code + PKCE S256),
// and a token endpoint that checks the code verifier.
package stubs.server

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

internal class Auth {
    @Volatile var refuseSignIn = false

    private class Grant(val challenge: String, val redirectUri: String, val clientId: String, val nonce: String?)

    private val codes = mutableMapOf<String, Grant>()
    private val random = SecureRandom()

    fun handle(r: Request): Response? = synchronized(this) {
        when {
            r.match("GET", "realms", "app", ".well-known", "openid-configuration") != null ->
                Response.json(200, buildJsonObject {
                    put("issuer", ISSUER)
                    put("authorization_endpoint", "$ISSUER/protocol/openid-connect/auth")
                    put("token_endpoint", "$ISSUER/protocol/openid-connect/token")
                })
            r.match("GET", "realms", "app", "protocol", "openid-connect", "auth") != null -> authorize(r.query)
            r.match("POST", "realms", "app", "protocol", "openid-connect", "token") != null ->
                token(StandInServer.parseForm(r.body))
            else -> null
        }
    }

    private fun authorize(q: Map<String, String>): Response {
        val redirectUri = q["redirect_uri"] ?: throw BadRequest("redirect_uri is missing")
        val clientId = q["client_id"] ?: throw BadRequest("client_id is missing")
        val challenge = q["code_challenge"] ?: throw BadRequest("code_challenge is missing")
        if (q["response_type"] != "code") throw BadRequest("response_type must be code")
        if (q["code_challenge_method"] != "S256") throw BadRequest("code_challenge_method must be S256")
        // Answers at once with a code and shows no sign-in page, unlike a real OIDC provider,
        // which first asks the user to sign in.
        val answer = if (refuseSignIn) {
            mapOf("error" to "access_denied", "state" to q["state"])
        } else {
            val code = randomToken()
            codes[code] = Grant(challenge, redirectUri, clientId, q["nonce"])
            mapOf("code" to code, "state" to q["state"])
        }
        val query = answer.entries.filter { it.value != null }
            .joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v!!, Charsets.UTF_8).replace("+", "%20")}" }
        val separator = if ('?' in redirectUri) '&' else '?'
        return Response.empty(302, mapOf("Location" to "$redirectUri$separator$query"))
    }

    private fun token(form: Map<String, String>): Response {
        // Only the authorization_code grant is accepted, so the refresh token handed out below
        // gets invalid_grant, unlike a provider that honours the refresh_token grant. client_id is
        // not checked, and redirect_uri is checked only when it is sent.
        val grant = when (form["grant_type"]) {
            "authorization_code" -> codes.remove(form["code"])?.takeIf {
                (form["redirect_uri"] ?: it.redirectUri) == it.redirectUri &&
                    form["code_verifier"]?.let(::challengeOf) == it.challenge
            }
            else -> null
        } ?: return Response.json(400, buildJsonObject { put("error", "invalid_grant") })
        return Response.json(200, buildJsonObject {
            put("access_token", randomToken())
            put("refresh_token", randomToken())
            put("id_token", idToken(grant))
            put("token_type", "Bearer")
            put("expires_in", 300)
        }, mapOf("Cache-Control" to "no-store"))
    }

    /** A random string shaped as an unsigned JWT, so a client that decodes the claims can read them. */
    private fun idToken(grant: Grant): String {
        val now = System.currentTimeMillis() / 1000
        val claims = buildJsonObject {
            put("iss", ISSUER); put("sub", "stand-in-user"); put("aud", grant.clientId)
            put("iat", now); put("exp", now + 300); put("jti", randomToken())
            put("preferred_username", "stand-in"); grant.nonce?.let { put("nonce", it) }
        }
        // The token is unsigned (alg none), unlike the signed id tokens of a real provider.
        val header = buildJsonObject { put("alg", "none"); put("typ", "JWT") }
        return "${base64(header.toString())}.${base64(claims.toString())}."
    }

    private fun base64(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.encodeToByteArray())

    private fun randomToken() = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))

    companion object {
        const val ISSUER = "https://auth.example/realms/app"

        fun challengeOf(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
    }
}
