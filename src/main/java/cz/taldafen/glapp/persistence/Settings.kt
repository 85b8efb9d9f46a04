/*
 * Holds the string preference keys under which MPFTokenStore saves each token.
 */
package cz.taldafen.glapp.persistence

import androidx.datastore.preferences.core.stringPreferencesKey

object Settings {

    val accessToken = stringPreferencesKey("accessToken")

    val refreshToken = stringPreferencesKey("refreshToken")

    val idToken = stringPreferencesKey("idToken")
}
