package cz.taldafen.updater

/**
 * This version is the newest one.
 */
data object UpToDate : UpdateState
