/*
 * Redirect URI that the shared OIDC client registers with the provider.
 */
package cz.taldafen.glapp.hardcoded

val redirectURI = "glapp://callback"
