package cz.taldafen.glapp

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import org.publicvalue.multiplatform.oidc.flows.CodeAuthFlowFactory

/**
 * The whole app: sign-in first, then the permission gate and the screens.
 */
@Composable
fun App(codeAuthFlowFactory: CodeAuthFlowFactory) {
    MaterialTheme {
        Surface {
            AuthenticationProvider(codeAuthFlowFactory) {
                AppPermissionsGate()
            }
        }
    }
}
