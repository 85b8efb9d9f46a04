/*
 * Persists OIDC tokens in a Preferences DataStore to satisfy the library's TokenStore contract.
 * Each token flow maps every DataStore snapshot to the value under its Settings key, and the
 * suspend getters read the current value by taking the first emission of those flows. Removal and
 * saving both run as DataStore edit transactions.
 */
package cz.taldafen.glapp.persistence

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.publicvalue.multiplatform.oidc.tokenstore.TokenStore

class MPFTokenStore(val dataStore: DataStore<Preferences>) : TokenStore() {
    override val idTokenFlow: Flow<String?>
        get() {
            // Emits null when the key is absent, and emits again on any DataStore change, even to
            // other keys.
            return dataStore.data.map {  it[Settings.idToken]  }
        }

    override val refreshTokenFlow: Flow<String?>
        get() {
            return dataStore.data.map { it[Settings.refreshToken]  }
        }

    override val accessTokenFlow: Flow<String?>
        get() {
            return dataStore.data.map { it[Settings.accessToken] }
        }

    override suspend fun getIdToken(): String?  {
        // first() suspends until DataStore has loaded its data, then stops collecting.
        return idTokenFlow.first()
    }

    override suspend fun getRefreshToken(): String? {
        return refreshTokenFlow.first()
    }

    override suspend fun getAccessToken(): String? {
        return accessTokenFlow.first()
    }

    override suspend fun removeRefreshToken() {
        remove(Settings.refreshToken)
    }

    override suspend fun removeIdToken() {
        remove(Settings.idToken)
    }

    override suspend fun removeAccessToken() {
        remove(Settings.accessToken)
    }

    /**
     * Returns the updated snapshot, which the callers discard.
     */
    private suspend fun remove(key: Preferences.Key<String>): Preferences {
        return dataStore.edit { preferences ->
            preferences.remove(key)
        }
    }

    override suspend fun saveTokens(
        accessToken: String,
        refreshToken: String?,
        idToken: String?
    ) {
        // All three writes land in one atomic edit; a null refreshToken or idToken keeps any
        // previously stored value instead of clearing it.
        dataStore.edit { preferences ->
            preferences[Settings.accessToken] = accessToken
            if (idToken != null) {
                preferences[Settings.idToken] = idToken
            }
            if (refreshToken != null) {
                preferences[Settings.refreshToken] = refreshToken
            }
        }
    }
}
