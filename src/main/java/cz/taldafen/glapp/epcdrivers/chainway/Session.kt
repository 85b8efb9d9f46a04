/*
 * Session codes S0 to S3, written to querySession and selectTarget.
 */
package cz.taldafen.glapp.epcdrivers.chainway

enum class Session(val value: Int) {
    S0(0),
    S1(1),
    S2(2),
    S3(3)
}
