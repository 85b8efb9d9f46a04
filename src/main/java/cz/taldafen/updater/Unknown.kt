package cz.taldafen.updater

/**
 * The update server could not be asked, or its answer could not be read.
 */
data object Unknown : UpdateState
