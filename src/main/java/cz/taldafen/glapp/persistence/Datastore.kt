/*
 * File name for the preferences store, placed under the app's files directory.
 */
package cz.taldafen.glapp.persistence

const val dataStoreFileName = "terminal.preferences_pb"
