/*
 * Chooses the Android reader driver by the device manufacturer.
 */
package cz.taldafen.glapp

import cz.taldafen.glapp.epcdrivers.DebugAndroidEpc
import cz.taldafen.glapp.epcdrivers.ZebraEpc
import cz.taldafen.glapp.epcdrivers.chainway.ChainwayEpc

actual fun getEpcReader(): EpcReader {
    // Matching is exact and case-sensitive; any other manufacturer gets the debug driver.
    return when(PlatformInfo.manufacturer) {
        "Zebra Technologies" -> ZebraEpc
        "CHAINWAY" -> ChainwayEpc
        else -> DebugAndroidEpc
    }
}
