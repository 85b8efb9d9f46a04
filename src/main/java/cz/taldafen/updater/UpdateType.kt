/*
 * Three kinds of update an UpdateAvailable result can report.
 */
package cz.taldafen.updater

enum class UpdateType {AVAILABLE, RECOMMENDED, REQUIRED}
