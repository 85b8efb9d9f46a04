/*
 * Builds the one OIDC client the app shares, configured from the provider's discovery document.
 */
package cz.taldafen.glapp.hardcoded

import org.publicvalue.multiplatform.oidc.OpenIdConnectClient
import org.publicvalue.multiplatform.oidc.types.CodeChallengeMethod

val OIDCClient = OpenIdConnectClient(discoveryUri = "https://auth.example/realms/app/.well-known/openid-configuration") {
    clientId = "YOUR_CLIENT_ID"
    clientSecret = null
    scope = "openid profile"
    // With no client secret, S256 PKCE secures the code exchange.
    codeChallengeMethod = CodeChallengeMethod.S256
    redirectUri = redirectURI
}
