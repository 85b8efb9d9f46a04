/*
 * Creates one navigation controller and publishes it through LocalNavHost, so composables under
 * AppNavHost can read it instead of receiving it as a parameter.
 */
package cz.taldafen.glapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.rememberNavController

@Composable
fun AppContent() {
    val navController = rememberNavController()
    CompositionLocalProvider(LocalNavHost provides navController) {
        AppNavHost(navController = navController)
    }
}
