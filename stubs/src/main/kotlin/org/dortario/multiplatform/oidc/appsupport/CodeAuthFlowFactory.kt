// Stand-in for the OIDC client library org.dortario.multiplatform.oidc (not served under this name).
package org.dortario.multiplatform.oidc.appsupport

import org.dortario.multiplatform.oidc.AccessTokenResponse
import org.dortario.multiplatform.oidc.OpenIdConnectClient

/**
 * Makes the authorization code flow of a client on this platform.
 */
interface CodeAuthFlowFactory {
    fun createAuthFlow(client: OpenIdConnectClient): CodeAuthFlow
}

interface CodeAuthFlow {
    /**
     * Runs the whole sign-in and answers the tokens; throws when it is refused.
     */
    suspend fun getAccessToken(): AccessTokenResponse
}
