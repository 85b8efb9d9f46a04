/*
 * Compile-time version constants; the name is sent with scan statistics.
 */
package cz.taldafen.build

internal object Application {
    const val versionCode = 203
    const val versionName = "1.0.3"
}
