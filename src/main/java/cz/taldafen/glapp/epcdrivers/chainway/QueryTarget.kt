/*
 * Integer codes for Gen2Entity.queryTarget: A is 0 and B is 1.
 */
package cz.taldafen.glapp.epcdrivers.chainway

enum class QueryTarget(val value: Int) {
    A(0),
    B(1)
}
