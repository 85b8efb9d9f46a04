// Stand-in for the servers the app talks to over HTTPS (not the real services): one local HTTPS
// server on 127.0.0.1:443 that answers for every host name, routed by the Host header. Used by
// tests and local runs only; stubs/hosts points the host names at 127.0.0.1.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsParameters
import com.sun.net.httpserver.HttpsServer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLParameters
import javax.net.ssl.TrustManagerFactory

class StandInServer private constructor(seed: JsonObject) {
    private val backend = Backend(seed)
    private val auth = Auth()
    private val log = mutableListOf<String>()
    private val changeLog = mutableListOf<String>()
    private lateinit var server: HttpsServer
    private lateinit var executor: ExecutorService

    /** Host names that answer every request with 500 (e.g. `fail += "api.example"`). */
    val fail: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Every host answers every request with 500. */
    @Volatile var failAll = false

    /** The sign-in service denies the sign-in (redirect with error=access_denied). */
    var refuseSignIn: Boolean by auth::refuseSignIn

    /** "METHOD https://host/path?query" of every request, in order. */
    val requests: List<String> get() = synchronized(log) { log.toList() }

    /**
     * "METHOD https://host/path BODY" of every request that changes state (POST, PUT, PATCH), in
     * order: the body as text, or its size ("156 bytes") when it is not text, such as an upload.
     */
    val changes: List<String> get() = synchronized(log) { changeLog.toList() }

    /** Bodies posted to inventory.example …/zoo/statistics (ScanPayload JSON), in order. */
    val statistics: List<JsonElement> get() = backend.read { statistics.toList() }

    /** The id answered by GET https://inventory.example/inventory. */
    var inventoryId: String
        get() = backend.read { inventoryId }
        set(value) = backend.read { inventoryId = value }

    /** The answer of GET https://app.example/update.json ({"minimalVersion","currentVersion","url"}). */
    var updateInfo: JsonObject
        get() = backend.read { updateInfo }
        set(value) = backend.read { updateInfo = value }

    /** Scans ({"epc","scanType"}) posted to api.example /inventory/{id}/items, all posts in order. */
    fun inventoryPosts(inventoryId: String): List<JsonObject> =
        backend.read { inventoryPosts[inventoryId].orEmpty().toList() }

    /** EPCs (uppercased) posted to server.example /inventory/{id}/items/unpacked for that location. */
    fun unpackedSeen(inventoryId: String, location: String): Set<String> =
        backend.read { seen[inventoryId to location].orEmpty().toSortedSet() }

    /** Overrides (ref → count) put for that inventory and location. */
    fun unpackedOverrides(inventoryId: String, location: String): Map<String, Int> =
        backend.read { overrides[inventoryId to location].orEmpty().toMap() }

    /** Repairs by uuid, as answered ({"uuid","epc","issues","issueDescription","imageUrls","case","state"}). */
    val repairs: Map<String, JsonObject> get() = backend.read { repairs.toMap() }

    /** Bytes PUT to https://catalog.example/uploads/<key>, by key. */
    val uploads: Map<String, ByteArray> get() = backend.read { uploads.toMap() }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
        executor.awaitTermination(5, TimeUnit.SECONDS)
        synchronized(Companion) { if (running === this) running = null }
    }

    private fun bind(ssl: SSLContext) {
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50)
        server.httpsConfigurator = object : HttpsConfigurator(ssl) {
            override fun configure(params: HttpsParameters) = params.setSSLParameters(serverParameters(ssl))
        }
        server.executor = executor
        server.createContext("/") { handle(it) }
        // The dispatcher thread takes its daemon flag from the thread that starts it: a test that
        // forgets stop() must not keep the JVM alive.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
            val uri = ex.requestURI
            val url = "https://$host${uri.rawPath}${uri.rawQuery?.let { "?$it" } ?: ""}"
            synchronized(log) { log += "${ex.requestMethod} $url" }
            val body = ex.requestBody.readAllBytes()
            if (ex.requestMethod.uppercase() in setOf("POST", "PUT", "PATCH")) {
                val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
                val text = type.startsWith("text/") || type.contains("json") || type.contains("form-urlencoded")
                synchronized(log) { changeLog += "${ex.requestMethod} $url ${if (text) body.decodeToString() else "${body.size} bytes"}" }
            }
            val response = if (failAll || host in fail) {
                Response.text(500, "stand-in: $host is set to fail")
            } else {
                val request = Request(ex.requestMethod.uppercase(), host, uri.path ?: "/", parseQuery(uri.rawQuery), body)
                try {
                    when (host) {
                        "auth.example" -> auth.handle(request)
                        else -> backend.handle(request)
                    } ?: Response.text(404, "stand-in: no such call")
                } catch (e: BadRequest) {
                    Response.text(400, "stand-in: ${e.message}")
                }
            }
            response.send(ex)
        } catch (e: Exception) {
            runCatching { Response.text(500, "stand-in: ${e.javaClass.simpleName}: ${e.message}").send(ex) }
        } finally {
            ex.close()
        }
    }

    companion object {
        const val PORT = 443
        const val PASSWORD = "changeit"
        val HOSTS = listOf(
            "api.service.example", "inventory.example", "api.example", "server.example",
            "catalog.example", "app.example", "auth.example",
        )
        val keyStoreFile = File("target/stubs/stand-in.p12")
        val trustStoreFile = File("target/stubs/trust.p12")

        private var running: StandInServer? = null

        /**
         * Starts a fresh stand-in (state seeded from [dataFile]; a running one is stopped first), makes
         * the TLS key and certificate if missing and makes this JVM trust it.
         */
        @JvmStatic
        @JvmOverloads
        fun start(dataFile: File = File("stubs/data.json")): StandInServer = synchronized(this) {
            running?.stop()
            val seed = Json.parseToJsonElement(dataFile.readText()).jsonObject
            makeCertificate()
            trustCertificate()
            val keys = KeyStore.getInstance("PKCS12").apply {
                keyStoreFile.inputStream().use { load(it, PASSWORD.toCharArray()) }
            }
            val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keys, PASSWORD.toCharArray()) }
            val ssl = SSLContext.getInstance("TLS", "SunJSSE").apply { init(kmf.keyManagers, null, null) }
            StandInServer(seed).also { it.bind(ssl); running = it }
        }

        /** TLS 1.3 and 1.2, with the ECDHE_RSA AES-GCM suites that Ktor CIO's TLS 1.2 client offers. */
        private fun serverParameters(ssl: SSLContext): SSLParameters {
            val supported = ssl.supportedSSLParameters
            val wanted = listOf(
                "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            ).filter { it in supported.cipherSuites }
            val suites = (ssl.defaultSSLParameters.cipherSuites.toList() + wanted).distinct()
            val protocols = listOf("TLSv1.3", "TLSv1.2").filter { it in supported.protocols }
            return SSLParameters(suites.toTypedArray(), protocols.toTypedArray())
        }

        private fun keytool(vararg args: String) {
            val exe = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(listOf(exe) + args).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            check(process.waitFor() == 0) { "keytool ${args.first()} failed: $output" }
        }

        private fun makeCertificate() {
            if (keyStoreFile.exists() && trustStoreFile.exists()) return
            keyStoreFile.parentFile.mkdirs()
            if (!keyStoreFile.exists()) {
                trustStoreFile.delete()
                keytool(
                    "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=stand-in server (not the real service)",
                    "-ext", "SAN=" + HOSTS.joinToString(",") { "dns:$it" },
                    "-ext", "EKU=serverAuth", "-ext", "KU=digitalSignature,keyEncipherment",
                    "-keystore", keyStoreFile.path, "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD,
                )
            }
            val certificate = File(keyStoreFile.parentFile, "stand-in.crt")
            keytool(
                "-exportcert", "-rfc", "-alias", "stand-in", "-file", certificate.path,
                "-keystore", keyStoreFile.path, "-storetype", "PKCS12", "-storepass", PASSWORD,
            )
            keytool(
                "-importcert", "-noprompt", "-alias", "stand-in", "-file", certificate.path,
                "-keystore", trustStoreFile.path, "-storetype", "PKCS12", "-storepass", PASSWORD,
            )
        }

        /**
         * Trust stores built from TrustManagerFactory.init(null) (Ktor CIO, per connection) read these
         * properties; the default SSLContext is replaced too, in case it was made before.
         */
        private fun trustCertificate() {
            System.setProperty("javax.net.ssl.trustStore", trustStoreFile.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            val trust = KeyStore.getInstance("PKCS12").apply {
                trustStoreFile.inputStream().use { load(it, PASSWORD.toCharArray()) }
            }
            val tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(trust) }
            SSLContext.setDefault(SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, tmf.trustManagers, null) })
        }

        private fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to
                    URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
            }

        internal fun parseForm(body: ByteArray) = parseQuery(body.decodeToString())
    }
}

internal class BadRequest(message: String) : Exception(message)

internal class Request(
    val method: String,
    val host: String,
    val path: String,
    val query: Map<String, String>,
    val body: ByteArray,
) {
    private val segments = path.split('/').filter { it.isNotEmpty() }

    /** The segments matched by "*" when method and path fit the pattern, else null. */
    fun match(method: String, vararg pattern: String): List<String>? {
        if (method != this.method || pattern.size != segments.size) return null
        if (pattern.indices.any { pattern[it] != "*" && pattern[it] != segments[it] }) return null
        return pattern.indices.filter { pattern[it] == "*" }.map { segments[it] }
    }

    fun json(): JsonElement = try {
        Json.parseToJsonElement(body.decodeToString())
    } catch (e: Exception) {
        throw BadRequest("body is not JSON")
    }

    fun jsonObject(): JsonObject = json() as? JsonObject ?: throw BadRequest("body is not a JSON object")
}

internal class Response(
    val status: Int,
    val body: ByteArray = ByteArray(0),
    val contentType: String? = null,
    val headers: Map<String, String> = emptyMap(),
) {
    fun send(ex: HttpExchange) {
        contentType?.let { ex.responseHeaders.set("Content-Type", it) }
        headers.forEach { (name, value) -> ex.responseHeaders.set(name, value) }
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
    }

    companion object {
        fun json(status: Int, value: JsonElement, headers: Map<String, String> = emptyMap()) =
            Response(status, value.toString().encodeToByteArray(), "application/json; charset=utf-8", headers)

        fun text(status: Int, text: String) =
            Response(status, text.encodeToByteArray(), "text/plain; charset=utf-8")

        fun empty(status: Int, headers: Map<String, String> = emptyMap()) = Response(status, headers = headers)
    }
}
