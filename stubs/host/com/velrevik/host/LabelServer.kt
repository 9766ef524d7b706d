/*
 * Stand-in for the label server, which is a server and is not rebuilt here. It listens on this
 * machine (127.0.0.1) and answers the calls the app makes:
 * - device tokens it issues itself (JWTs with device_id, unit_id, device_type), and the deep link
 *   that registers a device with it; a request whose AuthToken it did not issue, or that was
 *   logged out, gets 401;
 * - POST /auth/devices/logout, POST /mobileApp/check, POST /mobileApp/logs;
 * - GET /mobileApp/templates, /mobileApp/templatesMetadata, /mobileApp/templates/{id}, read from a
 *   folder of Mustache HTML files and its metadata.json (the hash is the content's SHA-256);
 * - the SignalR hub at /print (negotiate, WebSocket, JSON hub protocol): it sends "Print" and
 *   "PrintShelfLifeLabel" to the connected devices and keeps every "Confirm"(taskId) they send;
 * - POST /stand-in/print {"target": "Print", "label": {...}} and GET /stand-in/state, its own
 *   calls, so that labels can be sent with curl while it runs;
 * - an outage (online = false): it drops its hub connections and refuses the app's calls.
 */
package com.velrevik.host

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString
import org.slf4j.LoggerFactory

class LabelServer(
    private val templatesDir: File = File("stubs/templates"),
    private val pingSeconds: Long = 15
) : Closeable {

    private val logger = LoggerFactory.getLogger(LabelServer::class.java.simpleName)
    private val gson = Gson()
    private val server = MockWebServer()
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val pinger = Executors.newSingleThreadScheduledExecutor { Thread(it, "hub-ping").apply { isDaemon = true } }

    /** Tokens it issued and that were not logged out. */
    val tokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Task ids of the "Confirm" calls received, in order. */
    val confirmedTaskIds: MutableList<String> = CopyOnWriteArrayList()
    /** Tokens of the logout calls, in order. */
    val logoutCalls: MutableList<String> = CopyOnWriteArrayList()
    /** The LogEntry objects posted to /mobileApp/logs. */
    val logEntries: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** AppVersion header of each update check. */
    val checkCalls: MutableList<String> = CopyOnWriteArrayList()
    /** The answer to /mobileApp/check. */
    @Volatile var updateRequired = false

    /** False: an outage; its hub connections are dropped and the app's calls get 503. */
    @Volatile var online = true
        set(value) {
            field = value
            if (!value) dropHubClients()
        }
    /** Hub connections refused during outages. */
    val refusedNegotiations = AtomicInteger()

    /** Hub connections that finished the handshake, with their token. */
    private val hubClients = ConcurrentHashMap<WebSocket, String>()
    val connectedTokens: List<String> get() = hubClients.values.toList()

    val port: Int get() = server.port

    fun start(port: Int = 0): LabelServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        pinger.scheduleAtFixedRate({ hubClients.keys.forEach { it.send(record(JsonObject().apply { addProperty("type", PING) })) } },
            pingSeconds, pingSeconds, TimeUnit.SECONDS)
        logger.info("label server on http://127.0.0.1:${server.port}")
        return this
    }

    /** A JWT for a new device (device type 0: label printer, others: shelf-life printer). */
    fun issueToken(deviceType: Int = 0, deviceId: String = UUID.randomUUID().toString(),
                   unitId: String = UUID.randomUUID().toString()): String {
        val payload = JsonObject().apply {
            addProperty("device_id", deviceId)
            addProperty("unit_id", unitId)
            addProperty("device_type", deviceType)
            addProperty("iat", System.currentTimeMillis() / 1000)
        }
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val body = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(payload.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        val token = body + "." + encoder.encodeToString(mac.doFinal(body.toByteArray()))
        tokens.add(token)
        return token
    }

    /**
     * Negotiation is kept by default: the SignalR Java client 5.0.4 fails to start with
     * skipNegotiation=true (a null transport), before it reaches the server.
     */
    fun deepLink(token: String, skipNegotiation: Boolean = false) =
        "dodo-labelprinter-mobile-app://127.0.0.1:${server.port}?token=$token&skipNegotiation=$skipNegotiation"

    /** Sends a label (JSON text, a map or a DTO) as "Print"; returns how many devices got it. */
    fun sendPrint(label: Any) = invoke(PRINT, label)

    fun sendShelfLifeLabel(label: Any) = invoke(PRINT_SHELF_LIFE, label)

    fun invoke(target: String, label: Any): Int {
        val message = JsonObject().apply {
            addProperty("type", INVOCATION)
            addProperty("target", target)
            add("arguments", JsonArray().apply { add(if (label is String) JsonParser.parseString(label) else gson.toJsonTree(label)) })
        }
        val clients = hubClients.keys.toList()
        clients.forEach { it.send(record(message)) }
        logger.info("$target sent to ${clients.size} device(s)")
        return clients.size
    }

    override fun close() {
        pinger.shutdownNow()
        dropHubClients()
        server.shutdown()
    }

    private fun dropHubClients() {
        hubClients.keys.forEach { it.send(record(JsonObject().apply { addProperty("type", CLOSE) })); it.close(1000, null) }
        hubClients.clear()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath
        if (path.startsWith("/stand-in/")) return standIn(request.method, path, request.body.readUtf8())
        if (!online) return MockResponse().setResponseCode(503).also { if (path == "/print/negotiate") refusedNegotiations.incrementAndGet() }
        val token = request.getHeader("AuthToken").orEmpty()
        if (token !in tokens) return MockResponse().setResponseCode(401)
        return when {
            path == "/print" && request.getHeader("Upgrade").equals("websocket", ignoreCase = true) ->
                MockResponse().withWebSocketUpgrade(HubListener(token))
            path == "/print/negotiate" && request.method == "POST" -> json(JsonObject().apply {
                val id = UUID.randomUUID().toString()
                addProperty("connectionId", id)
                addProperty("connectionToken", id)
                addProperty("negotiateVersion", url.queryParameter("negotiateVersion")?.toIntOrNull() ?: 0)
                add("availableTransports", JsonParser.parseString("""[{"transport":"WebSockets","transferFormats":["Text","Binary"]}]"""))
            })
            path == "/auth/devices/logout" && request.method == "POST" -> {
                tokens.remove(token)
                logoutCalls.add(token)
                json(JsonObject())
            }
            path == "/mobileApp/check" && request.method == "POST" -> {
                checkCalls.add(request.getHeader("AppVersion").orEmpty())
                json(JsonObject().apply { addProperty("updateRequired", updateRequired) })
            }
            path == "/mobileApp/logs" && request.method == "POST" -> {
                logEntries.add(JsonParser.parseString(request.body.readUtf8()).asJsonObject)
                json(JsonObject())
            }
            path == "/mobileApp/templatesMetadata" -> json(JsonArray().apply { templates().forEach { add(it.first) } })
            path == "/mobileApp/templates" -> json(JsonArray().apply { templates().forEach { add(it.second) } })
            path.startsWith("/mobileApp/templates/") -> {
                val id = url.pathSegments.last()
                templates().firstOrNull { it.first["id"].asString == id }?.let { json(it.second) }
                    ?: MockResponse().setResponseCode(404)
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Its own calls: send a label to the connected devices, show what it kept. */
    private fun standIn(method: String?, path: String, body: String): MockResponse = when {
        path == "/stand-in/print" && method == "POST" -> {
            val call = JsonParser.parseString(body).asJsonObject
            val target = call["target"]?.asString ?: PRINT
            val label = call["label"]
            if (label == null || (target != PRINT && target != PRINT_SHELF_LIFE)) MockResponse().setResponseCode(400)
            else json(JsonObject().apply { addProperty("devices", invoke(target, label)) })
        }
        path == "/stand-in/state" -> json(JsonObject().apply {
            add("confirmedTaskIds", gson.toJsonTree(confirmedTaskIds))
            addProperty("connectedDevices", hubClients.size)
            addProperty("tokens", tokens.size)
            addProperty("logoutCalls", logoutCalls.size)
            addProperty("logEntries", logEntries.size)
            addProperty("checkCalls", checkCalls.size)
        })
        else -> MockResponse().setResponseCode(404)
    }

    /** Metadata and template of each entry of metadata.json, the content read from <name>.html. */
    private fun templates(): List<Pair<JsonObject, JsonObject>> =
        JsonParser.parseString(File(templatesDir, "metadata.json").readText()).asJsonArray.map { entry ->
            val meta = entry.asJsonObject.deepCopy()
            val content = File(templatesDir, meta["name"].asString + ".html").readText()
            val hash = MessageDigest.getInstance("SHA-256").digest(content.toByteArray()).joinToString("") { "%02x".format(it) }
            meta.addProperty("hash", hash)
            meta to JsonObject().apply {
                add("id", meta["id"])
                addProperty("content", content)
            }
        }

    private fun json(body: JsonElement) = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(body.toString())

    private fun record(message: JsonObject) = message.toString() + RECORD_SEPARATOR

    /** One hub connection: the handshake first, then the hub messages, each ended by 0x1E. */
    private inner class HubListener(private val token: String) : WebSocketListener() {

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(webSocket, bytes.utf8())

        override fun onMessage(webSocket: WebSocket, text: String) {
            text.split(RECORD_SEPARATOR).filter { it.isNotBlank() }.forEach { message(webSocket, JsonParser.parseString(it).asJsonObject) }
        }

        private fun message(webSocket: WebSocket, message: JsonObject) {
            if (!hubClients.containsKey(webSocket)) {
                if (message["protocol"]?.asString == "json") {
                    webSocket.send("{}$RECORD_SEPARATOR")
                    hubClients[webSocket] = token
                    logger.info("device connected to the hub")
                } else {
                    webSocket.send(record(JsonObject().apply { addProperty("error", "Only the json protocol is supported.") }))
                    webSocket.close(1000, null)
                }
                return
            }
            when (message["type"]?.asInt) {
                INVOCATION -> {
                    val target = message["target"]?.asString
                    if (target == CONFIRM) {
                        val taskId = message["arguments"].asJsonArray[0].asString
                        confirmedTaskIds.add(taskId)
                        logger.info("Confirm $taskId")
                    }
                    // A call that waits for its result gets a completion.
                    message["invocationId"]?.let { id ->
                        webSocket.send(record(JsonObject().apply {
                            addProperty("type", COMPLETION)
                            add("invocationId", id)
                            if (target != CONFIRM) addProperty("error", "Unknown hub method '$target'")
                        }))
                    }
                }
                PING -> webSocket.send(record(JsonObject().apply { addProperty("type", PING) }))
                CLOSE -> {
                    hubClients.remove(webSocket)
                    webSocket.close(1000, null)
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            hubClients.remove(webSocket)
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            hubClients.remove(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) {
            hubClients.remove(webSocket)
        }
    }

    companion object {
        const val PRINT = "Print"
        const val PRINT_SHELF_LIFE = "PrintShelfLifeLabel"
        const val CONFIRM = "Confirm"
        private const val INVOCATION = 1
        private const val COMPLETION = 3
        private const val PING = 6
        private const val CLOSE = 7
        private const val RECORD_SEPARATOR = "\u001e"

        /** Runs it alone: `LabelServer [port] [templates folder]`; prints the deep links that register a device. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = LabelServer(File(args.getOrElse(1) { "stubs/templates" })).start(args.getOrNull(0)?.toInt() ?: 0)
            println("Label printer (device type 0): " + server.deepLink(server.issueToken(0)))
            println("Shelf-life printer (device type 1): " + server.deepLink(server.issueToken(1)))
            println("Send a label: curl -X POST http://127.0.0.1:${server.port}/stand-in/print -d '{\"target\":\"Print\",\"label\":{...}}'")
            Thread.currentThread().join()
        }
    }
}
