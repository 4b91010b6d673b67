/*
 * Talks to the notebook server. REST methods build an OkHttp request on httpUrl and go through
 * call, which parses the JSON answer, throws on refusal or failure, and returns its "body". login
 * stores credentials, and getTempNotebook and sendNoteOperation log in first when none are kept.
 * Socket operations go through openSocket, whose listener puts every incoming message on
 * socketMessages. sendNoteOperation empties that queue, sends, then polls it for the answer. The
 * session cookie from the login reaches later calls through the client's cookie jar.
 */
package com.intellij.bigdatatools.zeppelin.api.remote

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WebSocketClient
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WebSocketListener
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WsRequestMessage
import com.intellij.bigdatatools.zeppelin.models.connection.WsMessages
import com.intellij.bigdatatools.zeppelin.models.connection.ZeppelinCredentials
import com.intellij.bigdatatools.zeppelin.dependency.collector.builtin.Repository
import com.intellij.bigdatatools.zeppelin.models.interpreter.Interpreter
import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import com.intellij.bigdatatools.zeppelin.models.interpreter.ZepDependency
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebookBuilder
import com.intellij.bigdatatools.zeppelin.settings.RemoteConfig
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.settings.connections.httpUrl
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The server's REST API under `/api` (session cookie after the login) and its WebSocket `/ws` for the note operations
 * that only the socket offers (trash, restore, folder rename). Every socket request carries the [credentials].
 */
class ZeppelinApi(val connectionData: ZeppelinConnectionData) : Disposable {
  val httpUrl: String = httpUrl(connectionData).removeSuffix("/")

  /**
   * Written by login on whichever thread calls it and read by other calls without a lock; volatile
   * makes the latest write visible.
   */
  @Volatile
  var credentials: ZeppelinCredentials? = null
    private set

  /** By name: a cookie the server sends again replaces the old one in one step, so no request goes out without it. */
  private val cookies = ConcurrentHashMap<String, Cookie>()

  /**
   * Connecting gives up after 30 seconds, and reading an answer after 60.
   */
  private val client: OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(60, TimeUnit.SECONDS)
    .cookieJar(object : CookieJar {
      // Keyed by name only, ignoring domain and path.
      override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { this@ZeppelinApi.cookies[it.name] = it }
      }

      // Every stored cookie goes with every request, whatever its url.
      override fun loadForRequest(url: HttpUrl): List<Cookie> = cookies.values.toList()
    })
    .apply {
      // A SOCKS proxy type maps to a SOCKS proxy and any other type to HTTP. Without proxy
      // settings the builder's default is kept.
      connectionData.proxySettings?.let {
        proxy(Proxy(if (it.type == ProxyType.SOCKS) Proxy.Type.SOCKS else Proxy.Type.HTTP, InetSocketAddress(it.host, it.port)))
      }
    }.build()

  /**
   * Filled on the socket's thread and read by sendNoteOperation; the queue has no bound.
   */
  private val socketMessages = LinkedBlockingQueue<JsonObject>()

  @Volatile
  private var socket: WebSocketClient? = null

  fun getVersion(): String = get("/api/version").asJsonObject["version"].asString

  /**
   * Logs in with the connection's user and password, or takes the anonymous ticket.
   */
  fun login(): ZeppelinCredentials {
    // Anonymous connections GET a ticket. Otherwise the login form is posted, with an empty name
    // and password when no stored credentials exist.
    val result = if (connectionData.anonymous) {
      get("/api/security/ticket")
    }
    else {
      val user = connectionData.getCredentials(null)
      val form = FormBody.Builder()
        .add("userName", user?.userName ?: "")
        .add("password", user?.getPasswordAsString() ?: "")
        .build()
      call(Request.Builder().url("$httpUrl/api/login").post(form))
    }.asJsonObject
    // A missing principal or ticket throws. Missing roles default to "[]".
    return ZeppelinCredentials(result["principal"].asString, result["ticket"].asString, result["roles"]?.asString ?: "[]").also {
      credentials = it
    }
  }

  /** Id and path of every note, trash included. */
  fun listNotes(): List<Pair<String, String>> =
    get("/api/notebook").asJsonArray.map { it.asJsonObject["id"].asString to it.asJsonObject["path"].asString }

  fun getNote(noteId: String): JsonObject = get("/api/notebook/$noteId").asJsonObject

  /** The note of the logged-in user that notes from disk run their paragraphs in; made when it is not there yet. */
  fun getTempNotebook(): ZeppelinNotebook? {
    // Principal "anonymous" gives "/~Temp/anonymous".
    val path = "$TEMP_NOTES_FOLDER/" + (credentials ?: login()).principal
    // Slashes are trimmed at both ends, so "~Temp/x" matches "/~Temp/x/". The first match wins,
    // and a note is created when none matches.
    val noteId = listNotes().firstOrNull { it.second.trim('/') == path.trim('/') }?.first ?: createNote(path)
    return ZeppelinNotebookBuilder.fromJson(getNote(noteId))
  }

  /** Runs all paragraphs of a note (the note's job). */
  fun runNoteJob(noteId: String) {
    // Posts an empty JSON object, "{}", as the body.
    call(Request.Builder().url("$httpUrl/api/notebook/job/$noteId").post(json(emptyMap<String, String>())))
  }

  fun stopNoteJob(noteId: String) {
    call(Request.Builder().url("$httpUrl/api/notebook/job/$noteId").delete())
  }

  /**
   * The answer's body, read as a string, is the new note's id; getTempNotebook loads the note by
   * it.
   */
  fun createNote(path: String, paragraphs: List<Map<String, String>> = emptyList()): String =
    call(Request.Builder().url("$httpUrl/api/notebook")
           .post(json(mapOf("name" to path, "paragraphs" to paragraphs)))).asString

  fun importNote(noteJson: String, path: String): String {
    val note = JsonParser.parseString(noteJson).asJsonObject
    note.addProperty("path", path)
    // The name is the path's last segment: "/a/b/c" gives "c".
    note.addProperty("name", path.substringAfterLast('/'))
    return call(Request.Builder().url("$httpUrl/api/notebook/import").post(json(note))).asString
  }

  fun exportNote(noteId: String): String = get("/api/notebook/export/$noteId").asString

  fun renameNote(noteId: String, path: String) {
    call(Request.Builder().url("$httpUrl/api/notebook/$noteId/rename").put(json(mapOf("name" to path))))
  }

  fun deleteNote(noteId: String) {
    call(Request.Builder().url("$httpUrl/api/notebook/$noteId").delete())
  }

  fun search(query: String): JsonArray =
    call(Request.Builder().url("$httpUrl/api/notebook/search".toHttpUrl().newBuilder().addQueryParameter("q", query).build())).asJsonArray

  fun getInterpreterSettings(): List<InterpreterSettings> = get("/api/interpreter/setting").asJsonArray.map {
    val setting = it.asJsonObject
    // A missing id or name throws. Group defaults to "" and status may be null. Dependencies that
    // are not an array give an empty list.
    InterpreterSettings(setting["id"].asString, setting["name"].asString, setting["group"]?.asString ?: "",
                        setting["status"]?.asString, setting,
                        setting["dependencies"]?.takeIf { d -> d.isJsonArray }?.asJsonArray?.map { d ->
                          val dependency = d.asJsonObject
                          ZepDependency(dependency["groupArtifactVersion"].asString,
                                        dependency["exclusions"]?.takeIf { e -> e.isJsonArray }?.asJsonArray?.map { e -> e.asString } ?: emptyList())
                        } ?: emptyList())
  }

  /** The interpreter settings of the server, each marked whether the note [noteId] is bound to it. */
  fun getInterpreterBindings(noteId: String): List<Interpreter> = get("/api/notebook/interpreter/bind/$noteId").asJsonArray.map {
    val binding = it.asJsonObject
    // A binding without "selected" counts as not bound.
    Interpreter(binding["id"].asString, binding["name"].asString, binding["selected"]?.asBoolean ?: false)
  }

  /**
   * Saves the setting's properties and option with its [InterpreterSettings.dependencies]; the server resolves them.
   */
  fun updateInterpreterSetting(setting: InterpreterSettings) {
    val body = JsonObject()
    // Missing properties or option are sent as empty objects.
    body.add("properties", setting.json["properties"] ?: JsonObject())
    body.add("option", setting.json["option"] ?: JsonObject())
    body.add("dependencies", Gson().toJsonTree(setting.dependencies.map {
      mapOf("groupArtifactVersion" to it.groupArtifactVersion, "exclusions" to it.exclusions)
    }))
    call(Request.Builder().url("$httpUrl/api/interpreter/setting/${setting.id}").put(json(body)))
  }

  fun addRepository(repository: Repository) {
    call(Request.Builder().url("$httpUrl/api/interpreter/repository")
           .post(json(mapOf("id" to repository.name, "url" to repository.url, "snapshot" to false))))
  }

  fun restartInterpreter(settingId: String) {
    call(Request.Builder().url("$httpUrl/api/interpreter/setting/restart/$settingId").put(json(emptyMap<String, String>())))
  }

  val repositories: List<Repository>
    get() = get("/api/interpreter/repository").asJsonArray.map { Repository(it.asJsonObject["id"].asString, it.asJsonObject["url"].asString) }

  /**
   * Sends a socket request and waits for the server's answer: the new note list, or its error.
   */
  fun sendNoteOperation(op: WsMessages, data: Map<String, Any?>) {
    val ws = openSocket()
    // Drops messages left over from earlier operations, so an old NOTES_INFO is not taken as this
    // answer.
    socketMessages.clear()
    ws.sendMessage(WsRequestMessage.create(op.name, data, credentials ?: login()))
    // Polls every 200 ms for up to 30 seconds and skips messages with any other op. NOTES_INFO
    // ends the wait; ERROR_INFO throws its info, or the whole message without one.
    val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30)
    while (System.currentTimeMillis() < deadline) {
      val message = socketMessages.poll(200, TimeUnit.MILLISECONDS) ?: continue
      when (message["op"]?.asString) {
        WsMessages.NOTES_INFO.name -> return
        WsMessages.ERROR_INFO.name -> throw IOException(message["data"]?.asJsonObject?.get("info")?.asString ?: message.toString())
      }
    }
    throw IOException(ZepMessagesBundle.message("error.no.answer", op.name))
  }

  /**
   * Keeps two callers from each opening a socket at once.
   */
  @Synchronized
  private fun openSocket(): WebSocketClient {
    // A connected socket is reused; one that dropped is disposed and replaced.
    socket?.takeIf { it.isConnected() }?.let { return it }
    socket?.dispose()
    val url = "ws" + httpUrl.removePrefix("http") + "/ws"
    val ws = WebSocketClient.createWebSocketClient(connectionData, url, object : WebSocketListener {
      override fun onWebSocketOpen() {}
      override fun onWebsocketPong() {}
      override fun onMessage(msg: String) {
        socketMessages.add(JsonParser.parseString(msg).asJsonObject)
      }

      override fun onClose(statusCode: Int?, reason: String?) {}
      override fun onError(throwable: Throwable) {}
      override fun onConnect() {}
      override fun onSendMessage() {}
      override fun onSendPing() {}
    })
    // Stored before connecting, so dispose can still close it if the wait below times out.
    socket = ws
    ws.connect()
    val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30)
    // Checks every 20 ms and throws once 30 seconds have passed without a connection.
    while (!ws.isConnected()) {
      if (System.currentTimeMillis() > deadline) throw IOException(ZepMessagesBundle.message("error.socket.not.connected", url))
      Thread.sleep(20)
    }
    return ws
  }

  fun getNoteUrl(noteId: String): String = RemoteConfig.getUrlToNote(httpUrl, noteId)

  private fun get(path: String): JsonElement = call(Request.Builder().url(httpUrl + path).get())

  private fun json(body: Any): RequestBody = Gson().toJson(body).toRequestBody("application/json".toMediaType())

  /**
   * Runs a call and hands back the `body` of the answer; a refused call throws [ZeppelinNoRightsException].
   */
  private fun call(request: Request.Builder): JsonElement {
    // use closes the response on every path, the throwing ones included.
    client.newCall(request.build()).execute().use { response ->
      val text = response.body?.string() ?: ""
      // Text that is not a JSON object gives a null answer. Its message is used only when it is a
      // non-blank primitive.
      val answer = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
      val message = answer?.get("message")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
      // Checked before isSuccessful so that refusals get their own exception type.
      if (response.code == 401 || response.code == 403) {
        throw ZeppelinNoRightsException(message ?: ZepMessagesBundle.message("error.no.rights", response.code))
      }
      // Any other failure reads as the code and the message, or the raw text: "500: ..."
      if (!response.isSuccessful) throw IOException("${response.code}: ${message ?: text}")
      // An answer without a body yields JsonNull, not null.
      return answer?.get("body") ?: com.google.gson.JsonNull.INSTANCE
    }
  }

  override fun dispose() {
    // Closes the socket only; the HTTP client is left as it is.
    socket?.dispose()
    socket = null
  }

  companion object {
    /** The folder of the notes that notes from disk run in, one per user. */
    const val TEMP_NOTES_FOLDER = "/~Temp"
  }
}
