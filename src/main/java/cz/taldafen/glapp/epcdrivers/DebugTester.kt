/*
 * Declares one file-private string constant, reachable only from within this file.
 */
package cz.taldafen.glapp.epcdrivers

private const val EPC_DEBUG_TAG = "epc driver debug"
