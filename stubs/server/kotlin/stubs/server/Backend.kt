// Stand-in for the app's back-end services (not the real services): in-memory state seeded from
// stubs/data.json and the handlers of api.service.example, inventory.example, api.example,
// server.example, catalog.example and app.example. Callers hold no lock: handle() and read() do.
package stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.util.UUID

internal class Backend(seed: JsonObject) {
    private val boxes = seed.objects("boxes")
    private val locations = seed["locations"] as? JsonObject ?: JsonObject(emptyMap())
    private val items = seed.objects("items")
    /** Tags known to the unpacked inventory: uppercased epc → {"epc","ref","name"}. */
    private val unpackedTags = seed.objects("unpacked").associateBy { it.string("epc")!!.uppercase() }
    private val refNames = unpackedTags.values.associate { it.string("ref")!! to it.string("name")!! }

    var inventoryId = seed.string("inventoryId") ?: "INV-1"
    var updateInfo = seed["update"] as? JsonObject ?: JsonObject(emptyMap())
    val statistics = mutableListOf<JsonElement>()
    val inventoryPosts = mutableMapOf<String, MutableList<JsonObject>>()
    val seen = mutableMapOf<Pair<String, String>, MutableSet<String>>()
    val overrides = mutableMapOf<Pair<String, String>, MutableMap<String, Int>>()
    val repairs = seed.objects("repairs").associateByTo(LinkedHashMap()) { it.string("uuid")!! }
    val uploads = mutableMapOf<String, ByteArray>()
    private val presigned = mutableSetOf<String>()
    private var nextCase = (repairs.values.mapNotNull { (it["case"] as? JsonPrimitive)?.longOrNull }.maxOrNull() ?: 1000) + 1

    fun <T> read(block: Backend.() -> T): T = synchronized(this) { block() }

    fun handle(r: Request): Response? = synchronized(this) {
        when (r.host) {
            "api.service.example" -> caretag(r)
            "inventory.example" -> inventory(r)
            "api.example" -> api(r)
            "server.example" -> unpacked(r)
            "catalog.example" -> catalog(r)
            "app.example" -> r.match("GET", "update.json")?.let { Response.json(200, updateInfo) }
            else -> null
        }
    }

    private fun caretag(r: Request): Response? {
        r.match("GET", "api", "if", "svc", "caretag", "v2", "TENANT_ID", "zoo", "assets", "containers")?.let {
            return Response.json(200, JsonArray(boxes.map { box ->
                buildJsonObject { put("tagEPC", box.string("tagEPC")); put("name", box.string("name")) }
            }))
        }
        val search = arrayOf("api", "if", "svc", "caretag", "v1", "TENANT_ID", "rest", "search")
        // An empty term ("…/search/") matches no box.
        (r.match("GET", *search, "*") ?: r.match("GET", *search)?.let { listOf("") })?.let { (id) ->
            val found = boxes.filter { it.string("tagEPC").equals(id, true) || it.string("name").equals(id, true) }
            return Response.json(200, JsonArray(found.map { box ->
                buildJsonObject {
                    put("LastPackedAsset", buildJsonObject {
                        put("Name", box.string("name"))
                        put("TagId", box.string("tagEPC"))
                        put("Packset", buildJsonObject { put("Name", box.string("packset")) })
                    })
                }
            }))
        }
        return null
    }

    private fun inventory(r: Request): Response? {
        val base = arrayOf("api", "if", "svc", "tags", "v1", "YOUR_APP_ID", "zoo")
        r.match("GET", *base, "content", "*")?.let { (boxId) ->
            val box = boxes.firstOrNull { it.string("tagEPC").equals(boxId, true) }
                ?: return Response.text(404, "stand-in: no box $boxId")
            return Response.json(200, box["equipment"] ?: JsonArray(emptyList()))
        }
        r.match("POST", *base, "statistics")?.let {
            statistics += r.json()
            return Response.empty(200)
        }
        r.match("GET", "locations")?.let { return Response.json(200, locations) }
        r.match("GET", "inventory")?.let { return Response.text(200, inventoryId) }
        return null
    }

    private fun api(r: Request): Response? {
        r.match("GET", "items", "info")?.let {
            val epc = r.query["epc"] ?: throw BadRequest("epc is missing")
            return itemInfo(epc)?.let { Response.json(200, it) } ?: Response.text(404, "stand-in: no item $epc")
        }
        r.match("POST", "inventory", "*", "items")?.let { (id) ->
            val scans = r.json() as? JsonArray ?: throw BadRequest("body is not a JSON list")
            val objects = scans.map { it as? JsonObject ?: throw BadRequest("scan is not an object") }
            inventoryPosts.getOrPut(id) { mutableListOf() } += objects
            return Response.empty(200)
        }
        return null
    }

    /** From the items of the data file, else a box (its packset as packsetName), else a box's equipment. */
    private fun itemInfo(epc: String): JsonObject? {
        items.firstOrNull { it.string("epc").equals(epc, true) }?.let { return it }
        boxes.firstOrNull { it.string("tagEPC").equals(epc, true) }?.let { box ->
            return info(box.string("tagEPC")!!, box.string("name")!!, box.string("packset"), null)
        }
        return boxes.flatMap { it.objects("equipment") }.firstOrNull { it.string("epc").equals(epc, true) }
            ?.let { info(it.string("epc")!!, it.string("name")!!, null, null) }
    }

    private fun info(epc: String, name: String, packsetName: String?, packsetUnit: String?) = buildJsonObject {
        put("epc", epc); put("name", name); put("packsetName", packsetName); put("packsetUnit", packsetUnit)
    }

    private fun unpacked(r: Request): Response? {
        r.match("POST", "inventory", "*", "items", "unpacked")?.let { (id) ->
            val body = r.jsonObject()
            val location = body.string("location") ?: throw BadRequest("location is missing")
            val epcs = (body["epcs"] as? JsonArray ?: throw BadRequest("epcs is missing"))
                .map { (it as? JsonPrimitive)?.contentOrNull?.uppercase() ?: throw BadRequest("epc is not a string") }
            seen.getOrPut(id to location) { mutableSetOf() } += epcs
            return Response.json(200, summaries(id, location))
        }
        r.match("PUT", "inventory", "*", "items", "unpacked", "override")?.let { (id) ->
            val body = r.jsonObject()
            val ref = body.string("ref") ?: throw BadRequest("ref is missing")
            val location = body.string("location") ?: throw BadRequest("location is missing")
            val count = (body["count"] as? JsonPrimitive)?.intOrNull ?: throw BadRequest("count is missing")
            val set = overrides.getOrPut(id to location) { mutableMapOf() }
            if (count < 0) set -= ref else set[ref] = count
            return Response.json(200, summaries(id, location))
        }
        return null
    }

    /** One summary per known ref that was seen or overridden at that location, sorted by ref. */
    private fun summaries(id: String, location: String): JsonArray {
        val counts = seen[id to location].orEmpty().mapNotNull { unpackedTags[it]?.string("ref") }.groupingBy { it }.eachCount()
        val set = overrides[id to location].orEmpty()
        val refs = (counts.keys + set.keys.filter { it in refNames }).toSortedSet()
        return JsonArray(refs.map { ref ->
            buildJsonObject {
                put("ref", ref); put("name", refNames[ref]); put("count", counts[ref] ?: 0); put("countOverride", set[ref] ?: -1)
            }
        })
    }

    private fun catalog(r: Request): Response? {
        r.match("GET", "repairs", "search")?.let {
            val epc = r.query["epc"] ?: throw BadRequest("epc is missing")
            return repairs.values.lastOrNull { it.string("epc").equals(epc, true) }?.let { Response.json(200, it) }
                ?: Response.text(404, "stand-in: no repair of $epc")
        }
        r.match("POST", "repairs", "file", "presigned")?.let {
            val filename = r.jsonObject().string("filename") ?: throw BadRequest("filename is missing")
            val key = "${UUID.randomUUID()}-${filename.replace(Regex("[^A-Za-z0-9._-]"), "_")}"
            presigned += key
            return Response.json(200, buildJsonObject { put("url", uploadUrl(key)); put("key", key) })
        }
        r.match("PUT", "uploads", "*")?.let { (key) ->
            if (key !in presigned) return Response.text(404, "stand-in: no upload $key")
            uploads[key] = r.body
            return Response.empty(200)
        }
        r.match("POST", "repairs")?.let {
            val body = r.jsonObject()
            val epc = body.string("epc") ?: throw BadRequest("epc is missing")
            val uuid = UUID.randomUUID().toString()
            repairs[uuid] = buildJsonObject {
                put("uuid", uuid)
                put("epc", epc)
                put("issues", body["issues"] as? JsonArray ?: JsonArray(emptyList()))
                put("issueDescription", body.string("issueDescription") ?: "")
                put("imageUrls", imageUrls(body))
                put("case", nextCase++)
                put("state", "new")
            }
            return Response.json(201, repairs.getValue(uuid))
        }
        r.match("PATCH", "repairs", "*")?.let { (uuid) ->
            val old = repairs[uuid] ?: return Response.text(404, "stand-in: no repair $uuid")
            val body = r.jsonObject()
            val changes = buildMap<String, JsonElement> {
                (body["issues"] as? JsonArray)?.let { put("issues", it) }
                body.string("issueDescription")?.let { put("issueDescription", JsonPrimitive(it)) }
                if (body["imageKeys"] is JsonArray) put("imageUrls", imageUrls(body))
                body.string("state")?.let { put("state", JsonPrimitive(it)) }
            }
            repairs[uuid] = JsonObject(old + changes)
            return Response.json(200, repairs.getValue(uuid))
        }
        return null
    }

    private fun uploadUrl(key: String) = "https://catalog.example/uploads/$key"

    private fun imageUrls(body: JsonObject) = buildJsonArray {
        (body["imageKeys"] as? JsonArray).orEmpty().forEach { key ->
            (key as? JsonPrimitive)?.contentOrNull?.let { add(JsonPrimitive(uploadUrl(it))) }
        }
    }
}

internal fun JsonObject.string(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

internal fun JsonObject.objects(key: String): List<JsonObject> =
    (this[key] as? JsonArray).orEmpty().map { it as JsonObject }
