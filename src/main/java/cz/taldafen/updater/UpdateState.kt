/*
 * Sealed root for update-check results; UpdateAvailable implements it.
 */
package cz.taldafen.updater

sealed interface UpdateState
