/*
 * Integer codes for Gen2Entity.querySel, used by gen2Base and both mode setters.
 */
package cz.taldafen.glapp.epcdrivers.chainway

enum class QuerySelect(val value: Int) {
    All(0),
    SL(3),
    NOT_SL(2)
}
