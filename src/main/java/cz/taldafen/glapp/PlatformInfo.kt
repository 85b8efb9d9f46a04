/*
 * Reports the Android platform name, OS release and device manufacturer to shared code.
 */
package cz.taldafen.glapp

import android.os.Build

actual object PlatformInfo {

    actual val name: String
        get() = "Android"

    actual val version: String
        get() = Build.VERSION.RELEASE

    val manufacturer: String
        get() = Build.MANUFACTURER

    /**
     * True only for two exact, case-sensitive manufacturer strings.
     */
    actual val supportEPC: Boolean
        get() = manufacturer == "Zebra Technologies" || manufacturer == "CHAINWAY"

    actual val supportCamera: Boolean
        get() = true
}
