/*
 * Builds one shared Ktor client that converts JSON bodies, limits waiting time and adds Basic
 * credentials to every request.
 */
package cz.taldafen.glapp

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.basicAuth
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

private val json = Json {
    // Extra fields in server replies are skipped rather than failing decoding.
    ignoreUnknownKeys = true
    isLenient = true
    encodeDefaults = false
}

val httpClient = HttpClient {
        install(ContentNegotiation) {
            json(json)
        }

        install(HttpTimeout) {
            // Connecting may take 5 s and a whole request 15 s before a timeout error.
            connectTimeoutMillis = 5_000
            requestTimeoutMillis = 15_000
        }

        defaultRequest {
            basicAuth("temp", "PASSWORD_PLACEHOLDER")
        }
    }
