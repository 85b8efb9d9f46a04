/*
 * Wraps three remote calls made through the shared httpClient: loading all boxes keyed by
 * lowercased tag EPC, finding the last packed asset for a search term, and posting the statistics
 * of one scan. Box loading and the statistics upload catch and log exceptions, while the asset
 * lookup lets failures reach its caller.
 */
package cz.taldafen.glapp

import co.touchlab.kermit.Logger
import cz.taldafen.build.Application
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

private val log = Logger.withTag("glapp API")

/**
 * A failed request yields an empty map, and when two boxes share an EPC after lowercasing, the
 * later one in the list wins.
 */
suspend fun getAllBoxesEpc(): Map<String, EpcBox> {
    return try {
        httpClient
            .get("https://api.service.example/api/if/svc/caretag/v2/TENANT_ID/zoo/assets/containers")
            .body<List<EpcBox>>()
    } catch (exc: Exception) {
        log.e(exc) { "Error while loading boxes" }
        listOf()
    }
        .map { it.copy(tagEPC = it.tagEPC.lowercase()) }
        .associateBy { it.tagEPC }
}

suspend fun getPackedAssetByName(id: String): PackedAsset? {
    val searchResults: List<ShitBox> = httpClient
        .get("https://api.service.example/api/if/svc/caretag/v1/TENANT_ID/rest/search/$id")
        .body()
    // Both an empty result and results without any packed asset give null.
    return searchResults.firstOrNull { it.lastPackedAsset != null }?.lastPackedAsset
}

/**
 * Sends the statistics of one box scan; a failure is only logged.
 */
suspend fun pushScanStatistics(
    statistics: Map<String, ScanStatistics>,
    boxId: String,
    originalEquipment: List<Equipment>,
    durationMs: Long,
) {
    val payload = ScanPayload(
        boxId,
        originalEquipment,
        statistics.values.map {
            // Tags read without an RSSI report 0 for each figure.
            val rssi = ScanRssiDto(
                it.rssi.minOrNull() ?: 0f,
                it.rssi.maxOrNull() ?: 0f,
                if (it.rssi.isEmpty()) 0f else it.rssi.average().toFloat(),
            )
            ScanStatisticsDto(it.epc, it.firstScan, it.scannedCount, rssi)
        },
        durationMs,
        Application.versionName,
    )
    // Only the request itself is guarded, so an error here is logged and the caller never sees it.
    try {
        httpClient.post("https://inventory.example/api/if/svc/tags/v1/YOUR_APP_ID/zoo/statistics") {
            contentType(ContentType.Application.Json)
            setBody(payload)
        }
    } catch (exc: Exception) {
        log.e(exc) { "Error while sending statistics" }
    }
}
