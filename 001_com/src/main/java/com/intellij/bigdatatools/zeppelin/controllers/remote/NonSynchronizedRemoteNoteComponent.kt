package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.impl.editor.external.ExternalNotebookModifier
import com.intellij.bigdatatools.zeppelin.api.remote.ZeppelinNoteApi
import com.intellij.bigdatatools.zeppelin.components.ZeppelinNoteCachedConnection
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.openapi.util.Disposer
import com.intellij.util.Alarm
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.intellij.bigdatatools.zeppelin.controllers.remote.executeCell as executeCellOnServer

/**
 * Runs the cells of a note that is not on the server (a note file from disk, in [zeppelinEditor]) in the temporary
 * note of [noteConnection]: the cell goes into the emptied temporary note, takes the id the server gives the new
 * paragraph and runs there, and the server's updates of that paragraph come back to the cell. Edits stay local.
 */
class NonSynchronizedRemoteNoteComponent(val zeppelinEditor: ZeppelinEditor,
                                         val noteConnection: ZeppelinNoteCachedConnection) : RemoteNoteComponent() {
  val note: ZeppelinNotebook = zeppelinEditor.note

  /** The socket of the temporary note; it fails while that note is not connected. */
  val api: ZeppelinNoteApi
    get() = noteConnection.api

  val noteModifier = ExternalNotebookModifier(zeppelinEditor.editor).also { Disposer.register(this, it) }

  /** Paragraphs whose next update from the server is awaited, by id. */
  val waitingChangingCells = ConcurrentHashMap<String, CompletableFuture<ZeppelinCell>>()

  /** Applies the server's paragraph updates one after another, on the EDT. */
  val updateCellAlarm = Alarm(this)

  /** The paragraph that [addAndWaitCellFromServer] waits for the server to add. */
  @Volatile
  var newCellIdWaiter: CompletableFuture<ZeppelinCell>? = null

  @Volatile
  private var waitedCellIndex = -1

  private val tasks = Executors.newSingleThreadExecutor { Thread(it, "Zeppelin local note ${note.id}").apply { isDaemon = true } }

  private val actionListener = NonSynchronizedRemoteNoteComponentActionListener(this)
  private val connectionListener = NonSynchronizedRemoteNoteComponentConnectionListener(this)

  init {
    zeppelinEditor.addActionListener(actionListener)
    noteConnection.addListener(connectionListener)
  }

  /** Sends requests to the server one after another; a failed one is logged. */
  fun runToServer(body: suspend () -> Unit) {
    if (tasks.isShutdown) return
    tasks.execute {
      try {
        runBlocking { body() }
      }
      catch (t: Throwable) {
        logger.warn("Note ${note.id}: request failed", t)
      }
    }
  }

  fun runFromServer(body: suspend () -> Unit) {
    if (!updateCellAlarm.isDisposed) updateCellAlarm.addRequest({ runBlocking { body() } }, 0)
  }

  /** Runs the cell with the text the editor shows. */
  fun executeCell(cell: ZeppelinCell) {
    zeppelinEditor.syncDocumentToCells()
    runToServer { executeCellOnServer(cell) }
  }

  /** Adds [cell] to the temporary note at [index] and waits for the server's paragraph, whose id the cell takes. */
  fun addAndWaitCellFromServer(cell: ZeppelinCell, index: Int) {
    val waiter = CompletableFuture<ZeppelinCell>()
    waitedCellIndex = index
    newCellIdWaiter = waiter
    try {
      api.createParagraph(index, cell)
      val added = waiter.get(WAIT_SECONDS, TimeUnit.SECONDS)
      noteModifier.runTransaction { cell.json.addProperty("id", added.id) }
    }
    finally {
      newCellIdWaiter = null
      waitedCellIndex = -1
    }
  }

  fun updateIfWaitedCellId(index: Int, cell: ZeppelinCell) {
    if (index == waitedCellIndex) newCellIdWaiter?.complete(cell)
  }

  fun updateIfWaitedCellBody(cell: ZeppelinCell) {
    waitingChangingCells.remove(cell.id)?.complete(cell)
  }

  override fun dispose() {
    tasks.shutdown()
    zeppelinEditor.removeActionListener(actionListener)
    noteConnection.removeListener(connectionListener)
    newCellIdWaiter?.cancel(false)
  }

  companion object {
    private const val WAIT_SECONDS = 30L
  }
}
