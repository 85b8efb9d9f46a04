/*
 * Provides a module-internal Kermit logger whose entries all carry the Zebra EPC driver tag.
 */
package cz.taldafen.glapp.epcdrivers

import co.touchlab.kermit.Logger

internal val Log = Logger.withTag("Zebra EPC Driver")
