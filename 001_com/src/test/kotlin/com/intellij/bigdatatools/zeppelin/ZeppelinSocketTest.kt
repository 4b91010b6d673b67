/*
 * Starts a local Zeppelin server on a free port and connects one WebSocket client to it for the
 * whole class. Every incoming message is parsed as a JSON object and queued. Tests send requests
 * through send and read replies through await, which takes queued messages in arrival order and
 * drops each one that does not match. A message dropped by one await can never be seen by a later
 * one. newParagraph creates a note, fetches it to learn its first paragraph, and runs that
 * paragraph; finalParagraph then waits for that paragraph's first update with a settled status.
 */
package com.intellij.bigdatatools.zeppelin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.ParagraphData
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WebSocketClient
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WebSocketListener
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WsRequestMessage
import com.intellij.bigdatatools.zeppelin.models.connection.WsMessages
import com.intellij.bigdatatools.zeppelin.models.connection.ZeppelinCredentials
import com.intellij.bigdatatools.zeppelin.models.notebook.ParagraphStatus
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.zeppelin.ZeppelinServer
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Paragraphs run over the plug-in's WebSocket client against the stand-in server the test starts. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ZeppelinSocketTest {
  private lateinit var server: ZeppelinServer
  private lateinit var client: WebSocketClient
  /**
   * Filled by the listener's onMessage and drained by await; a blocking queue takes both sides.
   */
  private val messages = LinkedBlockingQueue<JsonObject>()
  /**
   * Sent as the credentials of every request built by send.
   */
  private val anonymous = ZeppelinCredentials("anonymous", "anonymous", "[]")

  @BeforeAll
  fun start() {
    // Binding port 0 yields a free port; the socket is closed again so the server can bind that
    // port itself.
    val port = ServerSocket(0).use { it.localPort }
    server = ZeppelinServer.start(port, Files.createTempDirectory("notes").toFile(), emptyMap())
    val config = ZeppelinConnectionData().apply { uri = "localhost:$port" }
    client = WebSocketClient.createWebSocketClient(config, "ws://localhost:$port/ws", object : WebSocketListener {
      override fun onWebSocketOpen() {}
      override fun onWebsocketPong() {}
      override fun onMessage(msg: String) {
        // Only JSON objects are queued; each keeps its "op" and "data" fields for await.
        messages.add(JsonParser.parseString(msg).asJsonObject)
      }
      override fun onClose(statusCode: Int?, reason: String?) {}
      override fun onError(throwable: Throwable) {}
      override fun onConnect() {}
      override fun onSendMessage() {}
      override fun onSendPing() {}
    })
    client.connect()
    val deadline = System.currentTimeMillis() + 10_000
    // Polls every 50 ms for up to 10 s; if the client is still not connected, nothing fails here,
    // and later awaits time out instead.
    while (!client.isConnected() && System.currentTimeMillis() < deadline) Thread.sleep(50)
  }

  @AfterAll
  fun stop() {
    client.dispose()
    server.stop()
  }

  /**
   * The enum constant's name is the op string of the request.
   */
  private fun send(op: WsMessages, data: Any) = client.sendMessage(WsRequestMessage.create(op.name, data, anonymous))

  /**
   * Polls the queue for at most one second at a time so the 20 s deadline is checked at least once
   * a second. Matching needs both the op and accept on the message's "data" object. Non-matching
   * messages are thrown away.
   */
  private fun await(op: WsMessages, accept: (JsonObject) -> Boolean = { true }): JsonObject {
    val deadline = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < deadline) {
      val message = messages.poll(1, TimeUnit.SECONDS) ?: continue
      if (message["op"].asString == op.name && accept(message["data"].asJsonObject)) return message["data"].asJsonObject
    }
    throw AssertionError("No $op message")
  }

  private fun newParagraph(text: String): Pair<String, String> {
    // nanoTime keeps note names unique across tests that share the one server.
    send(WsMessages.NEW_NOTE, mapOf("name" to "/runs/note ${System.nanoTime()}"))
    val noteId = await(WsMessages.NEW_NOTE)["note"].asJsonObject["id"].asString
    send(WsMessages.GET_NOTE, mapOf("id" to noteId))
    // The GET_NOTE reply arrives with op NOTE; the new note's first paragraph, index 0, is the one
    // that is run.
    val paragraphId = await(WsMessages.NOTE)["note"].asJsonObject["paragraphs"].asJsonArray[0].asJsonObject["id"].asString
    send(WsMessages.RUN_PARAGRAPH, ParagraphData.create(paragraphId, text, null, emptyMap(), JsonObject()))
    return noteId to paragraphId
  }

  /**
   * Skips updates of other paragraphs and those still READY, PENDING or RUNNING. For example, for
   * updates RUNNING then FINISHED, the first is skipped and the FINISHED one is returned.
   */
  private fun finalParagraph(paragraphId: String): JsonObject = await(WsMessages.PARAGRAPH) {
    val p = it["paragraph"].asJsonObject
    p["id"].asString == paragraphId && ParagraphStatus.valueOf(p["status"].asString) !in
      setOf(ParagraphStatus.READY, ParagraphStatus.PENDING, ParagraphStatus.RUNNING)
  }["paragraph"].asJsonObject

  @Test
  fun `a sh paragraph runs to FINISHED with its output`() {
    // The "%sh" first line selects the interpreter; the rest is the command.
    val (_, paragraphId) = newParagraph("%sh\necho hello from bash")
    val paragraph = finalParagraph(paragraphId)
    assertEquals(ParagraphStatus.FINISHED.name, paragraph["status"].asString)
    val result = paragraph["results"].asJsonObject["msg"].asJsonArray[0].asJsonObject
    assertEquals("TEXT", result["type"].asString)
    assertEquals("hello from bash\n", result["data"].asString)
  }

  @Test
  fun `a failing command ends in ERROR with its message, an unknown interpreter too`() {
    val (_, failing) = newParagraph("%sh\nls /no/such/folder")
    val paragraph = finalParagraph(failing)
    assertEquals(ParagraphStatus.ERROR.name, paragraph["status"].asString)
    assertTrue(paragraph["results"].toString().contains("No such file or directory"), paragraph.toString())

    // Only the message is asserted here, not the status.
    val (_, unknown) = newParagraph("%flink\nbenv.getParallelism")
    assertTrue(finalParagraph(unknown)["results"].toString().contains("Interpreter flink not found"))
  }

  @Test
  fun `an inserted paragraph runs with the first on run all`() {
    val (noteId, first) = newParagraph("%sh\necho one")
    finalParagraph(first)
    // The request carries just the index, 1.
    send(WsMessages.INSERT_PARAGRAPH, mapOf("index" to 1))
    val second = await(WsMessages.PARAGRAPH_ADDED)["paragraph"].asJsonObject["id"].asString
    val paragraphs = listOf(ParagraphData.create(first, "%sh\necho one", null, emptyMap(), JsonObject()),
                            ParagraphData.create(second, "%sh\necho two", null, emptyMap(), JsonObject()))
    // The paragraphs go as a JSON string inside the data, not as a nested array.
    send(WsMessages.RUN_ALL_PARAGRAPHS, mapOf("noteId" to noteId, "paragraphs" to Gson().toJson(paragraphs)))
    // The first paragraph's earlier final update was consumed by the previous await, so this waits
    // for the one produced by run all.
    assertEquals("one\n", output(finalParagraph(first)))
    assertEquals("two\n", output(finalParagraph(second)))
  }

  @Test
  fun `a paragraph stopped as soon as it starts ends in ABORT`() = repeat(4) {
    val (_, paragraphId) = newParagraph("%sh\nsleep 60")
    send(WsMessages.CANCEL_PARAGRAPH, mapOf("id" to paragraphId))
    assertEquals(ParagraphStatus.ABORT.name, finalParagraph(paragraphId)["status"].asString)
  }

  /**
   * Text of the first result message, as for the FINISHED test.
   */
  private fun output(paragraph: JsonObject) = paragraph["results"].asJsonObject["msg"].asJsonArray[0].asJsonObject["data"].asString
}
