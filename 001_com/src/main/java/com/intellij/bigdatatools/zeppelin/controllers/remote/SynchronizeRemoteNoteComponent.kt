/*
 * Cell actions from the editor are queued through task onto one single-thread executor, each run
 * under runBlocking, so they reach the server strictly in the order they were made. Paragraph
 * updates pushed by the server come in through onServerMessage, the callback handed to the socket.
 * committedTexts is shared by both paths: commits and server messages record the text the server
 * holds, so only real edits are sent. The caret fields are one-shot requests that a matching
 * server message consumes. Disposal stops the queue, while Disposer disposes the socket and
 * removes the listener.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.google.gson.JsonObject
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.api.remote.ZeppelinNoteApi
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.editor.listener.ZeppelinEditorActionListener
import com.intellij.bigdatatools.zeppelin.models.notebook.ParagraphStatus
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.runBlocking
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Keeps a note opened in [zeppelinEditor] in step with the server's note: the editor's cell actions go to the server
 * over the note's socket ([api]) one after another, and the paragraphs the server pushes back (added, removed, moved,
 * changed, progress, output) change the note. Text typed in the editor is sent (committed) before each action.
 */
class SynchronizeRemoteNoteComponent(val zeppelinEditor: ZeppelinEditor, val driver: ZeppelinDriver) : Disposable {
  /**
   * The editor's note is used directly, so every server update changes what the editor shows.
   */
  val note: ZeppelinNotebook = zeppelinEditor.note

  /**
   * Server messages go to onServerMessage; a socket close is only logged, and the socket is
   * disposed together with this component.
   */
  val api: ZeppelinNoteApi = ZeppelinNoteApi(driver.connectionManager.api, note, ::onServerMessage) { code, reason ->
    logger.info("Note ${note.id} socket closed: $code $reason")
  }.also { Disposer.register(this, it) }

  /** The cell index the caret goes to when the server adds a paragraph there. */
  @Volatile
  var moveCaretToCellIndex: Int? = null

  /** The cell the caret follows when the server moves it. */
  @Volatile
  var moveToCellId: String? = null

  /** The text of each paragraph as the server last had it. */
  private val committedTexts = ConcurrentHashMap<String, String>()

  /**
   * Because there is a single worker thread, one slow request delays every later action. The
   * thread is a daemon, so it does not keep the JVM alive.
   */
  private val tasks = Executors.newSingleThreadExecutor { Thread(it, "Zeppelin note ${note.id}").apply { isDaemon = true } }

  private val actionListener = object : ZeppelinEditorActionListener {
    override fun addCell(index: Int, text: String) = task { AddCellPlain(this@SynchronizeRemoteNoteComponent, text, index)() }
    override fun deleteCell(cell: NotebookCell) = task { DeleteCellTask(this@SynchronizeRemoteNoteComponent, cell)() }
    override fun cloneCell(cell: NotebookCell) = task {
      // The clone is a copy of the cell inserted at the next index, after the earlier queued
      // actions have run.
      CloneCellTask(this@SynchronizeRemoteNoteComponent, cell.indexInNote + 1, cell.copy())()
    }
    override fun moveCell(cell: NotebookCell, toIndex: Int) = task { this@SynchronizeRemoteNoteComponent.moveCell(cell, toIndex) }
    override fun mergeCellWithNext(cell: NotebookCell) = task { MergeWithNextTask(zeppelinEditor, cell)() }
    override fun setCellTitle(cell: NotebookCell, title: String) = task {
      (cell as ZeppelinCell).title = title
      // The title is stored on the cell first, so the commit carries the new title.
      api.commitParagraph(cell)
    }
    override fun runAll() = task { this@SynchronizeRemoteNoteComponent.runAll() }
    override fun stopAll() = task { this@SynchronizeRemoteNoteComponent.stopAll() }
    override fun runCell(cell: ZeppelinCell) = task { this@SynchronizeRemoteNoteComponent.executeCell(cell) }
    override fun stopCell(cell: ZeppelinCell) = task { this@SynchronizeRemoteNoteComponent.stopCell(cell) }
    override fun runCellBelow(cell: ZeppelinCell) = task { this@SynchronizeRemoteNoteComponent.runAllBelow(cell, zeppelinEditor) }
    override fun runCellAbove(cell: ZeppelinCell) = task { this@SynchronizeRemoteNoteComponent.runAllAbove(cell, zeppelinEditor) }
    override fun runCellGoBelow(cell: ZeppelinCell) = task { this@SynchronizeRemoteNoteComponent.runCellGoBelow(cell) }
    override fun clearCellOutput(cell: ZeppelinCell) = task { ClearCellOutputTask(this@SynchronizeRemoteNoteComponent, cell)() }
    override fun clearAllOutput() = task { ClearAllOutputTask(this@SynchronizeRemoteNoteComponent)() }
  }

  init {
    zeppelinEditor.addActionListener(actionListener)
    // The listener is removed through Disposer rather than in dispose, together with the socket.
    Disposer.register(this) { zeppelinEditor.removeActionListener(actionListener) }
    // The connect is the first task in the queue, so every later action runs after the connection
    // attempt.
    task { api.connect() }
  }

  /** Sends the text of every cell that differs from the server's. */
  suspend fun commitUnsavedChangesInner() {
    // The editor's text is pushed into the cells first; otherwise typed text would be compared
    // against stale cell text.
    zeppelinEditor.syncDocumentToCells()
    // Cells with a blank id are skipped, because the server does not know them yet. If
    // committedTexts["p1"] is "a" and the cell holds "ab", the cell is sent and the record becomes
    // "ab". Equal text sends nothing.
    note.cells.filter { it.id.isNotBlank() && committedTexts[it.id] != it.text }.forEach {
      api.commitParagraph(it)
      committedTexts[it.id] = it.text
    }
  }

  /**
   * This public entry point delegates to commitUnsavedChangesInner.
   */
  suspend fun commitUnsavedChanges() = commitUnsavedChangesInner()

  /** Runs one paragraph with the text the editor shows; a launched cell or one without code is not sent. */
  suspend fun executeCell(cell: ZeppelinCell) {
    // Commits run before the checks, so the paragraph runs with the latest text and the other
    // cells are saved too.
    commitUnsavedChangesInner()
    if (cell.isLaunched || cell.isWithoutBody) return
    // PENDING is set locally before the request, so the cell shows it is waiting before the server
    // answers.
    cell.status = ParagraphStatus.PENDING
    api.runCell(cell)
  }

  /** Puts the caret in the cell below [cell]. */
  fun goBelow(cell: NotebookCell) {
    // On the last cell there is no next cell, and the caret stays where it is.
    note.cells.getOrNull(cell.indexInNote + 1)?.let { zeppelinEditor.moveCaretToCell(it) }
  }

  /**
   * After dispose, new actions are dropped silently.
   */
  private fun task(body: suspend () -> Unit) {
    if (tasks.isShutdown) return
    tasks.execute {
      try {
        runBlocking { body() }
      }
      catch (t: Throwable) {
        logger.warn("Note ${note.id}: action failed", t)
      }
    }
  }

  /**
   * Unknown ops are ignored, and a message missing its id field matches no cell.
   */
  private fun onServerMessage(op: String, data: JsonObject) {
    when (op) {
      "NOTE" -> data.getAsJsonObject("note")?.takeIf { it["id"]?.asString == note.id }?.let { json ->
        json.getAsJsonArray("paragraphs")?.forEach { p -> p.asJsonObject.let { committedTexts[it["id"].asString] = it["text"]?.asString ?: "" } }
        note.updateFrom(json)
      }
      "PARAGRAPH" -> data.getAsJsonObject("paragraph")?.let { json ->
        val received = ZeppelinCell(note, json)
        // The server's text is recorded before the update, so the next commit does not send it
        // back. An unknown paragraph id changes nothing.
        committedTexts[received.id] = received.text
        note.findCell(received.id)?.updateFrom(received)
      }
      "PARAGRAPH_ADDED" -> data.getAsJsonObject("paragraph")?.let { json ->
        val index = data["index"]?.asInt ?: note.cells.size
        val cell = ZeppelinCell(note, json)
        committedTexts[cell.id] = cell.text
        note.addCell(index, cell)
        // The caret moves only when this is the index an action asked for, and the request is
        // cleared so it happens once.
        if (moveCaretToCellIndex == index) {
          moveCaretToCellIndex = null
          zeppelinEditor.moveCaretToCell(cell)
        }
      }
      "PARAGRAPH_REMOVED" -> data["id"]?.asString?.let { id -> note.findCell(id)?.let { note.removeCell(it) } }
      "PARAGRAPH_MOVED" -> note.findCell(data["id"]?.asString ?: "")?.let { cell ->
        note.moveCell(cell, data["index"].asInt)
        // Like the add case, this is a one-shot request that only the cell named by moveToCellId
        // consumes.
        if (moveToCellId == cell.id) {
          moveToCellId = null
          zeppelinEditor.moveCaretToCell(cell)
        }
      }
      "PROGRESS" -> note.findCell(data["id"]?.asString ?: "")?.let { it.progress = data["progress"]?.asInt ?: 0 }
      "PARAGRAPH_APPEND_OUTPUT", "PARAGRAPH_UPDATE_OUTPUT" -> note.findCell(data["paragraphId"]?.asString ?: "")?.let {
        // A missing index means output 0 and missing data means "": UPDATE replaces the output at
        // that index, while APPEND adds to it.
        val index = data["index"]?.asInt ?: 0
        val text = data["data"]?.asString ?: ""
        if (op == "PARAGRAPH_UPDATE_OUTPUT") it.replaceOutput(index, text) else it.appendOutput(index, text)
      }
      "ERROR_INFO" -> logger.warn("Note ${note.id}: ${data["info"]?.asString}")
    }
  }

  override fun dispose() {
    // Already queued tasks still run, but no new ones are accepted.
    tasks.shutdown()
  }

  companion object {
    private val logger = Logger.getInstance(SynchronizeRemoteNoteComponent::class.java)
  }
}
