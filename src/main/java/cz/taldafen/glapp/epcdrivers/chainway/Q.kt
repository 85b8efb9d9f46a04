/*
 * Maps Q mode names to the integers stored in Gen2Entity.q.
 */
package cz.taldafen.glapp.epcdrivers.chainway

enum class Q(val value: Int) {
    STATIC(0),
    DYNAMIC(1)
}
