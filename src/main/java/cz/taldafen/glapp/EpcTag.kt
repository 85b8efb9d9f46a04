/*
 * Pairs a tag id with an RSSI string that callers may omit.
 */
package cz.taldafen.glapp

data class EpcTag(val id: String, val rssi: String = "")
