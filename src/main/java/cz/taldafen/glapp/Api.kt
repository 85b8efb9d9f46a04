package cz.taldafen.glapp

import co.touchlab.kermit.Logger
import io.ktor.client.call.body
import io.ktor.client.request.get

private val log = Logger.withTag("glapp API")

/**
 * Keys are lowercased tagEPC; on duplicate keys the last box wins.
 */
suspend fun getAllBoxesEpc(): Map<String, EpcBox> {
    return try {
        getHttpClient()
            .get("https://api.service.example/api/if/svc/caretag/v2/TENANT_ID/zoo/assets/containers")
            .body<List<EpcBox>>()
    } catch (exc: Exception) {
        log.e(exc) { "Error while loading boxes" }
        // Any load or parse failure yields an empty map, never an exception.
        listOf()
    }
        .map { it.copy(tagEPC = it.tagEPC.lowercase()) }
        .associateBy { it.tagEPC }
}

suspend fun getPackedAssetByName(id: String): PackedAsset? {
    // Here request and parse errors propagate to the caller.
    val incidentData: List<ShitBox> = getHttpClient()
        .get("https://api.service.example/api/if/svc/caretag/v1/TENANT_ID/rest/search/$id")
        .body()
    // Null when no result has a lastPackedAsset.
    return incidentData.firstOrNull { it.lastPackedAsset != null }?.lastPackedAsset
}
