/*
 * Lazily opens one preferences DataStore in the app's files directory and hands it to
 * MPFTokenStore to form the token store.
 */
package cz.taldafen.glapp.persistence

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import co.touchlab.kermit.Logger
import cz.taldafen.glapp.appContext
import okio.Path.Companion.toPath
import org.publicvalue.multiplatform.oidc.tokenstore.TokenStore

val dataStore: DataStore<Preferences> by lazy {
    // The store runs produceFile on first use, so appContext must be set before then.
    PreferenceDataStoreFactory.createWithPath(
        produceFile = {
            val path = appContext.filesDir.resolve(dataStoreFileName).absolutePath
            Logger.i { "Using datastore at $path" }
            path.toPath()
        }
    )
}

val tokenStore: TokenStore by lazy { MPFTokenStore(dataStore) }
