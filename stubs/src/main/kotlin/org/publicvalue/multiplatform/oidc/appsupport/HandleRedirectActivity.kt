// Stand-in for the Android part of the OIDC client library (its Android artifacts are not served).
package org.publicvalue.multiplatform.oidc.appsupport

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import kotlinx.coroutines.CompletableDeferred

/**
 * Receives the browser's redirect to the app's redirect uri and hands it to the waiting flow.
 */
class HandleRedirectActivity : Activity() {
    companion object {
        @Volatile
        internal var pending: CompletableDeferred<Uri>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.data?.let { pending?.complete(it) }
        finish()
    }
}
