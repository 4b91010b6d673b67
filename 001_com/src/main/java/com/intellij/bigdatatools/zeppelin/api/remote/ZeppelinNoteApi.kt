package com.intellij.bigdatatools.zeppelin.api.remote

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.CreateParagraphData
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.ParagraphData
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WebSocketClient
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WebSocketListener
import com.intellij.bigdatatools.zeppelin.api.remote.websocket.WsRequestMessage
import com.intellij.bigdatatools.zeppelin.models.connection.WsMessages
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.Disposable
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The socket of one opened note: sends its paragraph operations and hands every message the server pushes for the
 * note (`op` and `data`) to [onMessage], on the socket's thread.
 */
class ZeppelinNoteApi(private val api: ZeppelinApi,
                      private val note: ZeppelinNotebook,
                      private val onMessage: (String, JsonObject) -> Unit,
                      private val onClose: (Int?, String?) -> Unit) : Disposable {
  private val url = "ws" + api.httpUrl.removePrefix("http") + "/ws"

  private val socket: WebSocketClient = WebSocketClient.createWebSocketClient(api.connectionData, url, object : WebSocketListener {
    override fun onWebSocketOpen() {}
    override fun onWebsocketPong() {}
    override fun onMessage(msg: String) {
      val message = JsonParser.parseString(msg).asJsonObject
      onMessage(message["op"]?.asString ?: "", message["data"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject())
    }

    override fun onClose(statusCode: Int?, reason: String?) = onClose.invoke(statusCode, reason)
    override fun onError(throwable: Throwable) = onClose.invoke(null, throwable.message)
    override fun onConnect() {}
    override fun onSendMessage() {}
    override fun onSendPing() {}
  })

  /** Opens the socket and asks for the note; the server answers with the note and then pushes its changes. */
  fun connect() {
    socket.connect()
    val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30)
    while (!socket.isConnected()) {
      if (System.currentTimeMillis() > deadline) throw IOException(ZepMessagesBundle.message("error.socket.not.connected", url))
      Thread.sleep(20)
    }
    send(WsMessages.GET_NOTE, mapOf("id" to note.id))
  }

  fun createParagraph(index: Int, cell: ZeppelinCell) =
    send(WsMessages.INSERT_PARAGRAPH, CreateParagraphData.create(index, cell.text, cell.title, emptyMap(), cell.config))

  fun commitParagraph(cell: ZeppelinCell) = send(WsMessages.COMMIT_PARAGRAPH, paragraphData(cell))

  fun runCell(cell: ZeppelinCell) = send(WsMessages.RUN_PARAGRAPH, paragraphData(cell))

  fun runAll(noteId: String, cells: List<NotebookCell>) =
    send(WsMessages.RUN_ALL_PARAGRAPHS, mapOf("noteId" to noteId, "paragraphs" to cells.map { paragraphData(it as ZeppelinCell) }))

  fun stopParagraph(id: String) = send(WsMessages.CANCEL_PARAGRAPH, mapOf("id" to id))

  /** The server cancels paragraph by paragraph: every launched one of the note. */
  fun stopAllParagraphs(noteId: String) {
    if (noteId != note.id) return
    note.cells.filter { it.isLaunched }.forEach { stopParagraph(it.id) }
  }

  fun removeParagraph(id: String) = send(WsMessages.PARAGRAPH_REMOVE, mapOf("id" to id))

  fun moveParagraph(id: String, toIndex: Int) = send(WsMessages.MOVE_PARAGRAPH, mapOf("id" to id, "index" to toIndex))

  fun clearParagraphOutput(cell: ZeppelinCell) = send(WsMessages.PARAGRAPH_CLEAR_OUTPUT, mapOf("id" to cell.id))

  fun clearAllOutputs(noteId: String) = send(WsMessages.PARAGRAPH_CLEAR_ALL_OUTPUT, mapOf("id" to noteId))

  fun moveParagraphTo(id: String, toIndex: Int) = moveParagraph(id, toIndex)

  /** Runs the whole note as the server's job; [stopNotebookJob] cancels the job of the note it names. */
  fun runNotebookJob() = api.runNoteJob(note.id)

  fun stopNotebookJob(noteId: String) = api.stopNoteJob(noteId)

  /** Removes every paragraph of the note (the temporary note that local notes run their paragraphs in). */
  fun clearTempNotebook() =
    api.getNote(note.id).getAsJsonArray("paragraphs")?.forEach { removeParagraph(it.asJsonObject["id"].asString) }

  private fun paragraphData(cell: ZeppelinCell) = ParagraphData.create(cell.id, cell.text, cell.title, emptyMap(), cell.config)

  private fun send(op: WsMessages, data: Any) {
    socket.sendMessage(WsRequestMessage.create(op.name, data, api.credentials ?: api.login()))
  }

  override fun dispose() {
    socket.dispose()
  }
}
