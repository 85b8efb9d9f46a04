/*
 * Asks an update server about the caller's version number and sorts the reply into an update
 * state. fetchUpdateInformation adds the version as a query parameter and returns null on a failed
 * request, a non-success status or an undecodable body. getUpdateState turns that null into
 * Unknown and otherwise compares version numbers.
 */
package cz.taldafen.updater

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.URLBuilder
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class Updater(private val updateServer: String) {
    val client = HttpClient {
        followRedirects = true

        install(ContentNegotiation) {
            // Unknown keys are ignored, so extra server fields don't break decoding.
            json(Json {
                ignoreUnknownKeys = true
                isLenient = true
                encodeDefaults = false
            })
        }
    }

    suspend fun fetchUpdateInformation(currentVersion: Int): UpdateInformation? {
        val url = URLBuilder(updateServer).apply {
            parameters.append("version", currentVersion.toString())
        }.build()

        val response = try {
            val response = client.get(url)

            // A non-success status is logged and handled like a network error, so callers only
            // ever see null.
            if (!response.status.isSuccess()) {
                logger.e { "Endpoint returned ${response.status} for url $url" }
                return null
            }

            response
        } catch (e: Exception) {
            logger.e(e) { "There was a problem retrieving update state" }
            return null
        }

        return try {
            response.body<UpdateInformation?>()
        } catch (e: ContentConvertException) {
            logger.e(e) { "Couldn't deserialize update information. ${response.bodyAsText()}" }
            null
        }
    }

    suspend fun getUpdateState(currentVersion: Int): UpdateState {
        val updateInformation = fetchUpdateInformation(currentVersion) ?: return Unknown

        // The minimal check comes first so REQUIRED wins: version 5 with minimal 6 is REQUIRED,
        // with minimal 3 and current 7 is RECOMMENDED, and with current 5 is UpToDate.
        val updateType = when {
            currentVersion < updateInformation.minimalVersion -> UpdateType.REQUIRED
            currentVersion < updateInformation.currentVersion -> UpdateType.RECOMMENDED
            else -> null
        }

        return if (updateType == null) {
            UpToDate
        } else {
            UpdateAvailable(updateType, updateInformation.url)
        }
    }
}
