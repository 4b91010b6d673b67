/*
 * Holds one note's socket for an editor and fans out what the server pushes for it.
 * refreshConnection is synchronized: it disposes any old socket, builds and connects a
 * ZeppelinNoteApi, and only then publishes it in noteApi. The socket's close callback acts only
 * while that socket is still current. Pushed messages are decoded in onMessage into listener
 * calls.
 */
package com.intellij.bigdatatools.zeppelin.components

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.intellij.bigdatatools.zeppelin.api.remote.ZeppelinNoteApi
import com.intellij.bigdatatools.zeppelin.components.connections.ZeppelinConnectionListener
import com.intellij.bigdatatools.zeppelin.models.connection.AngularRemoveResponse
import com.intellij.bigdatatools.zeppelin.models.connection.AngularUpdateResponse
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The socket of the server's note [noteId] for one editor ([instance] is the server's connection): it hands what the
 * server pushes for that note to its listeners. Without a note id it opens no socket and only tells it is connected.
 */
class ZeppelinNoteCachedConnection(private val instance: ZeppelinInstanceCachedConnection, noteId: String) : Disposable {
  private val listeners = CopyOnWriteArrayList<ZeppelinConnectionListener>()

  @Volatile
  var noteId: String = noteId
    private set

  @Volatile
  private var noteApi: ZeppelinNoteApi? = null

  /**
   * Throws instead of returning null, so callers need no check but must handle IOException while
   * no socket is open.
   */
  val api: ZeppelinNoteApi
    get() = noteApi ?: throw IOException(ZepMessagesBundle.message("error.note.not.connected", noteId))

  val isConnected: Boolean
    get() = noteApi != null

  fun addListener(listener: ZeppelinConnectionListener) {
    listeners += listener
  }

  fun removeListener(listener: ZeppelinConnectionListener) {
    listeners -= listener
  }

  fun refreshConnectionAsync() = executeOnPooledThread {
    try {
      refreshConnection()
    }
    catch (t: Throwable) {
      logger.warn("Note $noteId: cannot connect", t)
      // Failures reach listeners as a disconnect with no status code and the exception's message.
      listeners.forEach { it.onDisconnected(null, t.message) }
    }
  }

  /** Points the connection at another note and connects to it. */
  fun updateNoteId(newNoteId: String) {
    noteId = newNoteId
    refreshConnection()
  }

  @Synchronized
  fun refreshConnection() {
    closeSocket()
    if (noteId.isNotEmpty()) {
      val note = ZeppelinNotebook(noteId, "")
      // lateinit lets the close callback refer to the very instance it is attached to.
      lateinit var api: ZeppelinNoteApi
      api = ZeppelinNoteApi(instance.api, note, ::onMessage) { code, reason ->
        if (noteApi === api) {
          noteApi = null
          listeners.forEach { it.onDisconnected(code, reason) }
        }
      }
      // Registered as a child, so disposing this connection disposes the socket too.
      Disposer.register(this, api)
      try {
        api.connect()
      }
      catch (t: Throwable) {
        // On failure noteApi stays null, and the half-open socket is released before the error
        // goes on.
        Disposer.dispose(api)
        throw t
      }
      noteApi = api
    }
    // Also reached with an empty note id, when no socket was opened.
    listeners.forEach { it.onConnected() }
  }

  private fun onMessage(op: String, data: JsonObject) {
    // Unknown ops are ignored; a missing index or progress counts as 0, and missing output data
    // counts as an empty string.
    when (op) {
      "PARAGRAPH" -> data.getAsJsonObject("paragraph")?.let { json -> listeners.forEach { it.updateCell(json) } }
      "PARAGRAPH_ADDED" -> data.getAsJsonObject("paragraph")?.let { json ->
        listeners.forEach { it.addCell(json, data["index"]?.asInt ?: 0) }
      }
      "PROGRESS" -> data["id"]?.asString?.let { id -> listeners.forEach { it.updateParagraphProgress(id, data["progress"]?.asInt ?: 0) } }
      "PARAGRAPH_APPEND_OUTPUT" -> data["paragraphId"]?.asString?.let { id ->
        listeners.forEach { it.appendParagraphOutput(id, data["index"]?.asInt ?: 0, data["data"]?.asString ?: "") }
      }
      "PARAGRAPH_UPDATE_OUTPUT" -> data["paragraphId"]?.asString?.let { id ->
        listeners.forEach { it.updateParagraphOutput(id, data["index"]?.asInt ?: 0, data["data"]?.asString ?: "") }
      }
      "ANGULAR_OBJECT_UPDATE" -> data.getAsJsonObject("angularObject")?.let { json ->
        val response = AngularUpdateResponse(json["name"].asString, json["object"] ?: JsonNull.INSTANCE, data["paragraphId"]?.asString)
        listeners.forEach { it.updateAngularObject(response) }
      }
      "ANGULAR_OBJECT_REMOVE" -> {
        val response = AngularRemoveResponse(data["name"]?.asString ?: "", data["paragraphId"]?.asString)
        listeners.forEach { it.removeAngularObject(response) }
      }
      "ERROR_INFO" -> logger.warn("Note $noteId: ${data["info"]?.asString}")
    }
  }

  private fun closeSocket() {
    val api = noteApi ?: return
    // Cleared before disposing, so the close that disposing triggers fails the identity check and
    // no onDisconnected is sent.
    noteApi = null
    Disposer.dispose(api)
  }

  override fun dispose() {
    noteApi = null
    listeners.clear()
  }

  companion object {
    private val logger = Logger.getInstance(ZeppelinNoteCachedConnection::class.java)
  }
}
