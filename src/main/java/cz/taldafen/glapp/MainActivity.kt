/*
 * Android entry activity: it stores the application context globally, registers the OIDC code-auth
 * flow factory with itself, then composes the shared App with that factory.
 */
package cz.taldafen.glapp

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import org.publicvalue.multiplatform.oidc.appsupport.AndroidCodeAuthFlowFactory

/**
 * Set in MainActivity.onCreate; reading it before then throws
 * UninitializedPropertyAccessException.
 */
lateinit var appContext: Context

class MainActivity : ComponentActivity() {
    val codeAuthFlowFactory = AndroidCodeAuthFlowFactory(useWebView = false)

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        appContext = applicationContext
        super.onCreate(savedInstanceState)
        codeAuthFlowFactory.registerActivity(this)
        setContent {
            App(codeAuthFlowFactory = codeAuthFlowFactory)
        }
    }
}

@Preview
@Composable
fun AppAndroidPreview() {
    // The preview gets a fresh factory that is never registered with an activity.
    App(AndroidCodeAuthFlowFactory(useWebView = false))
}
