/*
 * Stand-in for the belratro REST backend (the session's "root URL"), which can't be had here: a small
 * HTTP server on 127.0.0.1 that starts from data.json beside it, filters by the query parameters the
 * apps send, pages every list, keeps what is written and asks every request for the token it was
 * started with. Run alone: backend.Backend <port> <token> <email> [data file].
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Backend(port: Int, private val token: String, private val email: String, dataFile: String = DATA_FILE) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val data = JSONObject(File(dataFile).readText())
    var pageSize = 2

    /** Every POST that is only recorded, as {"path": ..., "body": ...}. */
    val recorded = mutableListOf<JSONObject>()

    init {
        server.createContext("/") { handle(it) }
        withUrls(table("orders"), ORDERS)
        withUrls(table("shipping_units"), UNITS)
    }

    fun start(): Backend = apply { server.start() }

    fun stop() = server.stop(0)

    val rootUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun table(name: String): JSONArray = data.getJSONArray(name)

    private class Reply(val status: Int, val body: JSONObject) : Exception()

    private fun error(status: Int, detail: String) =
        Reply(status, JSONObject().put("error", JSONObject().put("detail", detail)))

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        var status = 200
        val body = try {
            route(exchange)?.toString() ?: "".also { status = 204 }
        } catch (reply: Reply) {
            status = reply.status
            reply.body.toString()
        } catch (e: JSONException) {
            status = 400
            JSONObject().put("error", JSONObject().put("detail", e.message)).toString()
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JSONObject? {
        if (exchange.requestHeaders.getFirst("Authorization") != "Token $token") throw error(401, "Invalid token.")
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val query = query(exchange.requestURI.rawQuery)
        val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (raw.isEmpty()) JSONObject() else JSONObject(raw)
        fun match(pattern: String) = Regex(pattern).matchEntire(path)?.groupValues?.get(1)

        if (method == "GET") {
            when (path) {
                "/api/v1/generic/status/" -> return page(path, query, table("statuses")) { s ->
                    query["resources__resource"].let { r -> r == null || (0 until s.getJSONArray("resources").length()).any { s.getJSONArray("resources").getString(it) == r } } &&
                        query["usable_in_dock_inventory_app"].let { u -> u == null || s.optBoolean("usable_in_dock_inventory_app").toString() == u }
                }
                "/api/v1/orders/order/" -> return page(path, query, table("orders")) { matches(it, query, "number", "number") }
                "/api/v1/transport/shippingunit/" -> return page(path, query, table("shipping_units")) {
                    matches(it, query, "order", "order__number") && matches(it, query, "load_carrier__code", "load_carrier__code") &&
                        matches(it, query, "external_code", "external_code")
                }
                "/api/v1/generic/objectstatus/" -> return page(path, query, table("object_statuses")) {
                    matches(it, query, "object_uuid", "object_uuid") && matches(it, query, "resource", "resource")
                }
                "/api/v1/generic/filetype/" -> return page(path, query, table("file_types")) { matches(it, query, "resource", "resource") }
            }
            match("$ORDERS([^/]+)/")?.let { return find(table("orders"), it) }
        }
        if (method == "POST") {
            match("$UNITS([^/]+)/add_status/")?.let { return addStatus(find(table("shipping_units"), it), body) }
            match("$ORDERS([^/]+)/add_file/")?.let { return addFile(find(table("orders"), it), body) }
            if (path == "/api/v1/users/user/report_scanner_usage/" || path == "/api/v1/generic/additionalattribute/get_or_create_references/" ||
                path.matches(Regex("/api/v1/orders/(orderaction|orderline)/[^/]+/add_vas/"))
            ) {
                recorded.add(JSONObject().put("path", path).put("body", body))
                return body
            }
        }
        val lists = data.getJSONObject("lists")
        for (list in lists.keys()) {
            val items = lists.getJSONArray(list)
            if (path == list && method == "GET") return page(path, query, items) { true }
            if (path == list && method == "POST") return body.put("id", body.optString("id", UUID.randomUUID().toString())).also { items.put(it) }
            val id = match(Regex.escape(list) + "([^/]+)/") ?: continue
            val item = find(items, id)
            when (method) {
                "GET" -> return item
                "PUT", "PATCH" -> return item.apply { body.keys().forEach { put(it, body.get(it)) } }
                "DELETE" -> {
                    items.remove((0 until items.length()).first { items.get(it) === item })
                    return null
                }
            }
        }
        throw error(404, "Not found.")
    }

    private fun addStatus(unit: JSONObject, body: JSONObject): JSONObject {
        val statuses = table("statuses")
        val type = (0 until statuses.length()).map { statuses.getJSONObject(it) }
            .firstOrNull { it.getString("id") == body.optString("type") } ?: throw error(400, "Unknown status type.")
        val status = JSONObject()
            .put("object_uuid", unit.getString("load_carrier__pk"))
            .put("resource", "loadcarrier")
            .put("code", type.getString("code"))
            .put("color", type.getString("color"))
            .put("created", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(Date()))
            .put("owner_email", email)
            .put("description", body.optString("description"))
        table("object_statuses").put(status)
        unit.put("current_status", type.getString("code"))
        return status
    }

    private fun addFile(order: JSONObject, body: JSONObject): JSONObject {
        val types = table("file_types")
        val type = (0 until types.length()).map { types.getJSONObject(it) }
            .firstOrNull { it.getString("id") == body.optString("type") && it.getString("resource") == "transportorder" }
            ?: return JSONObject().put("error", "Unknown file type for transportorder.")
        val file = JSONObject().put("id", UUID.randomUUID().toString()).put("type", type.getString("id"))
            .put("description", body.optString("description")).put("file", body.optString("file"))
        if (!order.has("files")) order.put("files", JSONArray())
        order.getJSONArray("files").put(file)
        return JSONObject(file.toString()).put("file", "stored")
    }

    /** One page of the items that pass the filter, with absolute next and previous links. */
    private fun page(path: String, query: Map<String, String>, items: JSONArray, filter: (JSONObject) -> Boolean): JSONObject {
        val found = (0 until items.length()).map { items.getJSONObject(it) }.filter(filter)
        val page = query["page"]?.toInt() ?: 1
        val from = ((page - 1) * pageSize).coerceAtMost(found.size)
        val to = (from + pageSize).coerceAtMost(found.size)
        val pagination = JSONObject()
            .put("next", if (to < found.size) link(path, query, page + 1) else JSONObject.NULL)
            .put("previous", if (page > 1) link(path, query, page - 1) else JSONObject.NULL)
            .put("count", found.size)
        return JSONObject().put("results", JSONArray(found.subList(from, to))).put("pagination", pagination)
    }

    private fun link(path: String, query: Map<String, String>, page: Int): String =
        rootUrl + path + "?" + (query + ("page" to page.toString())).entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }

    private fun query(raw: String?): Map<String, String> =
        if (raw.isNullOrEmpty()) emptyMap()
        else raw.split("&").associate {
            val kv = it.split("=", limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }

    private fun matches(item: JSONObject, query: Map<String, String>, param: String, field: String) =
        query[param].let { it == null || it == item.optString(field) }

    /** Gives each item its detail URL, as the backend's lists do. */
    private fun withUrls(items: JSONArray, base: String) {
        for (i in 0 until items.length()) items.getJSONObject(i).let { it.put("url", "$rootUrl$base${it.getString("id")}/") }
    }

    private fun find(items: JSONArray, id: String): JSONObject =
        (0 until items.length()).map { items.getJSONObject(it) }.firstOrNull { it.optString("id") == id } ?: throw error(404, "Not found.")

    companion object {
        const val DATA_FILE = "stubs/backend/data.json"
        private const val ORDERS = "/api/v1/orders/order/"
        private const val UNITS = "/api/v1/transport/shippingunit/"

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = Backend(args[0].toInt(), args[1], args[2], args.getOrElse(3) { DATA_FILE }).start()
            println("Backend stand-in at ${backend.rootUrl}")
        }
    }
}
