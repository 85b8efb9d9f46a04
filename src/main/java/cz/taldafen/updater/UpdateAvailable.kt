/*
 * Update-check result carrying the kind of update and its URL.
 */
package cz.taldafen.updater

data class UpdateAvailable(val type: UpdateType, val url: String) : UpdateState
