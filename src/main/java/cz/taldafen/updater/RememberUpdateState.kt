/*
 * Bridges an update check into Compose: the server's answer is held in remembered state and
 * returned on each recomposition.
 */
package cz.taldafen.updater

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import co.touchlab.kermit.Logger

internal val logger = Logger.withTag("Updater")

// Returns null until the update server has been queried.
@Composable
fun rememberUpdateState(versionCode: Int, updateServer: String): UpdateState? {
    val updateState: MutableState<UpdateState?> = remember { mutableStateOf(null) }
    // A new server string builds a new Updater, which restarts the effect below; the old result
    // stays until the new query assigns.
    val updater = remember(updateServer) { Updater(updateServer) }
    LaunchedEffect(updater, versionCode) {
        updateState.value = updater.getUpdateState(versionCode)
    }
    return updateState.value
}
