// Stand-in for the OIDC client library org.dortario.multiplatform.oidc (not served under this name).
package org.dortario.multiplatform.oidc.tokenstore

import kotlinx.coroutines.flow.Flow

/**
 * Where an app keeps the tokens of its sign-in.
 */
abstract class TokenStore {
    abstract val accessTokenFlow: Flow<String?>
    abstract val refreshTokenFlow: Flow<String?>
    abstract val idTokenFlow: Flow<String?>

    abstract suspend fun getAccessToken(): String?
    abstract suspend fun getRefreshToken(): String?
    abstract suspend fun getIdToken(): String?

    abstract suspend fun removeAccessToken()
    abstract suspend fun removeRefreshToken()
    abstract suspend fun removeIdToken()

    abstract suspend fun saveTokens(accessToken: String, refreshToken: String?, idToken: String?)
}
