/*
 * Extension functions that set a Chainway UHF reader's Gen2 inventory parameters and EPC filter.
 * Both mode setters start from a fresh entity built by gen2Base, override its session, selection,
 * target and Q fields, then push the whole entity with setGen2. Because each call builds a new
 * entity, nothing from the previously applied mode carries over.
 */
package cz.taldafen.glapp.epcdrivers.chainway

import com.rscja.deviceapi.RFIDWithUHFUART
import com.rscja.deviceapi.entity.Gen2Entity
import com.rscja.utility.StringUtility

fun RFIDWithUHFUART.setSlowRead() {
    val gen2 = gen2Base()
    gen2.querySession = Session.S3.value
    gen2.querySel = QuerySelect.SL.value
    gen2.queryTarget = QueryTarget.A.value

    gen2.q = Q.STATIC.value
    // minQ is raised to 10, while maxQ stays at the base value of 0xf.
    gen2.minQ = 10

    gen2.selectAction = 1
    gen2.selectTarget = Session.S3.value

    this.setGen2(gen2)
}

fun RFIDWithUHFUART.setSingleTagMode() {
    val gen2 = gen2Base()
    gen2.querySession = Session.S3.value
    gen2.querySel = QuerySelect.NOT_SL.value
    gen2.queryTarget = QueryTarget.B.value

    gen2.q = Q.STATIC.value
    // Single-tag mode fixes both minQ and startQ at 1 under a static Q.
    gen2.minQ = 1
    gen2.startQ = 1

    gen2.selectAction = 3
    gen2.selectTarget = Session.S3.value

    this.setGen2(gen2)
}

fun RFIDWithUHFUART.setSingleFilter(tag: String) {
    // The length is the tag's byte count times eight, so a 24-character hex EPC (12 bytes) gives
    // 96.
    this.setFilter(
        1, 32, StringUtility.hexString2Bytes(tag).size * 8, tag
    )
}

fun RFIDWithUHFUART.unsetFilter() {
    // Clearing passes a zero pointer and zero length with a one-byte placeholder.
    this.setFilter(1, 0, 0, "00")
}

fun gen2Base(): Gen2Entity {
    val gen2 = Gen2Entity()
    gen2.linkFrequency = 0
    gen2.maxQ = 0xf
    gen2.minQ = 0
    gen2.q = Q.DYNAMIC.value
    gen2.queryDR = 0
    gen2.queryM = 0
    gen2.querySel = QuerySelect.All.value
    gen2.querySession = Session.S0.value
    gen2.queryTRext = 0
    gen2.queryTarget = QueryTarget.A.value
    gen2.selectAction = 0
    gen2.selectTarget = Session.S0.value
    gen2.selectTruncate = 0
    gen2.startQ = 6

    // Only the base values are checked; fields changed later by the mode setters are not checked
    // again here.
    if (!gen2.checkParameter()) {
        throw Exception("Invalid Gen2Entity")
    }

    return gen2
}

private const val EPC_DEBUG_TAG = "epc driver chainway"
