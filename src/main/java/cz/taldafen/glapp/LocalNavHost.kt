package cz.taldafen.glapp

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController

/**
 * The app's nav controller, provided by AppContent; reading it outside AppContent fails.
 */
val LocalNavHost = staticCompositionLocalOf<NavHostController> { error("No NavHostController provided, use LocalNavHost inside AppContent") }
