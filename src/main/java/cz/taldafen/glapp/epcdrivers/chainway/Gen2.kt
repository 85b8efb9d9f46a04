/*
 * Wraps a Gen2Entity so its q can be set from the Q enum.
 */
package cz.taldafen.glapp.epcdrivers.chainway

import com.rscja.deviceapi.entity.Gen2Entity

class Gen2(val entity: Gen2Entity) {
    var q: Q
        get() = Q.STATIC
        set(value) { entity.q = value.value }
}
