/*
 * Drives the Zeppelin notebook editor end to end against a ZeppelinServer the class starts once on
 * a free local port. Each server test builds an OpenNote, which registers a connection, creates a
 * note on the server through the driver's API and opens it in ZeppelinEditor. The test then acts
 * through editor actions or direct edits of the text area, and polls with waitFor until the
 * server's paragraph texts and the editor's cells agree. Every OpenNote is closed by use, so the
 * editor, pane and connection are released even when an assertion fails. The last test parses text
 * with ZeppelinPsiFile alone, with no server or editor.
 */
package com.intellij.bigdatatools.zeppelin

import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.google.gson.JsonObject
import com.jetbrains.bigdatatools.common.rfs.components
import com.intellij.bigdatatools.zeppelin.components.instance.ZeppelinConnectionManager
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCell
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiSource
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.language.ZeppelinLanguage
import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.lang.LanguageStructureViewBuilder
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.scala.ScalaLanguage
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.integration.intentions.ZeppelinRenameTitleIntention
import com.intellij.bigdatatools.zeppelin.components.containers.controller.ZeppelinNoteController
import com.intellij.bigdatatools.zeppelin.idea.settings.notebook.bindings.InterpreterBindingsSettingsDialog
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.ui.Messages
import com.intellij.notification.Notifications
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.intellij.stubhost.Extensions
import java.awt.Component
import java.awt.Container
import java.awt.Window
import javax.swing.JDialog
import javax.swing.SwingUtilities
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditorProvider
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.models.notebook.ParagraphStatus
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.credentialStore.Credentials
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.stubhost.ActionUi
import com.jetbrains.bigdatatools.common.rfs.PaneFixture
import com.jetbrains.bigdatatools.common.rfs.view.FileTypeViewerManager
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.zeppelin.ZeppelinServer
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** A note of the stand-in server the test starts, opened in the notebook editor: its cells, cell actions and runs. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ZeppelinNotebookEditorTest {
  /**
   * Shared by every test of the class, which the PER_CLASS lifecycle allows; notes get a
   * System.nanoTime suffix on their paths so tests do not meet each other's notes.
   */
  private lateinit var server: ZeppelinServer
  private var port = 0

  @BeforeAll
  fun start() {
    // Binding port 0 makes the OS choose a free port; the socket is closed by use before the
    // server binds that port itself.
    port = ServerSocket(0).use { it.localPort }
    // The notes live in a fresh temporary folder, and the server knows one user, the same
    // credentials OpenNote and the tool window log in with.
    server = ZeppelinServer.start(port, Files.createTempDirectory("notes").toFile(), mapOf("alice" to "secret"))
  }

  @AfterAll
  fun stop() = server.stop()

  /**
   * Fixes the same two limits, 30_000 and 50, for every wait in this class, so each call only
   * names what is awaited and its condition.
   */
  private fun waitFor(what: String, condition: () -> Boolean) = waitFor(what, 30_000, 50, condition)

  /** Puts the caret in the cell of the editor and performs the editor action of this id on it. */
  private fun perform(editor: ZeppelinEditor, actionId: String, cellIndex: Int) {
    // The Swing text area is the context component the action sees, so the cell it acts on follows
    // from the caret.
    val area = (editor.editor as EditorImpl).textArea
    onEdt {
      // Setting the caret to the cell's start offset is what selects the cell; this and the action
      // run on the event thread inside onEdt.
      area.caretPosition = editor.note.cells[cellIndex].offset
      val action = ActionManager.getInstance().getAction(actionId)
      // A clone of the template presentation is passed so the registered action's own presentation
      // is not changed by the update the call makes.
      ActionUi.perform(action, action.templatePresentation.clone(), "ZeppelinEditor", area, null)
    }
  }

  /** A note made on the server with [paragraphs], opened from its driver in the notebook editor. */
  private inner class OpenNote(vararg paragraphs: String) : AutoCloseable {
    /**
     * The properties initialise in declaration order, and each step needs the one before: the
     * connection is registered by also before the driver is looked up, and the note is created
     * only after login.
     */
    val conn = (ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "ZeppelinConnections" }
      .createBlankData() as ZeppelinConnectionData).apply {
      uri = "localhost:$port"
      anonymous = false
      setCredentials(Credentials("alice", "secret"), null)
    }.also { RfsConnectionDataManager.getInstance()!!.addConnection(null, it) }
    val pane = PaneFixture()
    /**
     * The driver is found by the connection's innerId in the pane's project; the !! fails here if
     * the registration did not produce one.
     */
    val driver: ZeppelinDriver = ZeppelinDriverManager.getDriver(pane.project, conn.innerId)!!
    val noteId = driver.connectionManager.api.run {
      login()
      // Each vararg string becomes one paragraph, a map with just "text"; the path is unique per
      // call.
      createNote("/editor/note" + System.nanoTime(), paragraphs.map { mapOf("text" to it) })
    }
    /**
     * Opening an editor touches Swing, so it runs on the event thread; the !! fails the test if no
     * editor opens.
     */
    val editor: ZeppelinEditor = onEdt { ZeppelinEditorProvider.openNote(pane.project, driver, noteId)!! }

    /**
     * Fetches the note afresh on every call, so it can serve as a polled condition inside waitFor.
     */
    fun serverTexts(): List<String> =
      driver.connectionManager.api.getNote(noteId).getAsJsonArray("paragraphs").map { it.asJsonObject["text"].asString }

    fun cell(index: Int): ZeppelinCell = editor.note.cells[index]

    fun perform(actionId: String, cellIndex: Int) = perform(editor, actionId, cellIndex)

    /**
     * Undoes the setup in reverse: the editor's file is closed first, then the pane, then the
     * connection is removed from the manager.
     */
    override fun close() {
      onEdt { FileEditorManager.getInstance(pane.project).closeFile(editor.file) }
      pane.close()
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  /**
   * The note is opened a second way here, as a file of the connection through the file viewer, and
   * the test looks for a second ZeppelinEditor besides n.editor.
   */
  @Test
  fun noteOpenedFromTheToolWindowShowsItsParagraphsAsCells() = OpenNote("%sh\necho one\n%inside", "%md\n# Two", "no marker").use { n ->
    val path = n.driver.connectionManager.api.getNote(n.noteId)["path"].asString
    val fileInfo = n.driver.getFileStatus(n.driver.createRfsPath(path), true).resultOrThrow()!!
    FileTypeViewerManager.getInstance(n.pane.project).openViewer(fileInfo, true)
    // Assigned inside the poll so the editor found on the last try is kept for the assertions
    // after it.
    var opened: ZeppelinEditor? = null
    waitFor("note opened from its file") {
      opened = onEdt {
        // The identity check skips the editor OpenNote opened, so only the one opened from the
        // file counts.
        FileEditorManager.getInstance(n.pane.project).allEditors.filterIsInstance<ZeppelinEditor>().firstOrNull { it !== n.editor }
      }
      opened != null
    }
    // The note opens in the notebook editor alone: no table editor beside it, and no word of a missing viewer.
    assertTrue(onEdt { FileEditorManager.getInstance(n.pane.project).allEditors.none { it is BdiDecoratableEditor } })
    assertTrue(Notifications.Bus.shown.none { it.title == "No Viewer" })
    // Three server paragraphs give three cells.
    assertEquals(3, opened!!.note.cells.size)
    // A line of a paragraph that starts with "%" is shown escaped, so it does not start a cell.
    assertEquals("%sh\necho one\n\\%inside\n%md\n# Two\n%\nno marker", onEdt { opened!!.editor.document.text })
    // The third paragraph has no marker line, so the editor puts a bare "%" line before it and its
    // interpreter code is the empty string, while the first two take "sh" and "md".
    assertEquals(listOf("sh", "md", ""), opened!!.note.cells.map { it.interpreterCode })
  }

  @Test
  fun insertMoveAndDeleteCellsChangeTheServersNote() = OpenNote("%sh\necho a", "%sh\necho b").use { n ->
    n.perform("ZeppelinInsertCellBelowAction", 0)
    // The insert is checked on both sides, since the server and the editor reach three entries at
    // different times.
    waitFor("inserted cell") { n.serverTexts().size == 3 && n.editor.note.cells.size == 3 }
    // The inserted paragraph lands below cell 0, that is at index 1, with empty text.
    assertEquals(listOf("%sh\necho a", "", "%sh\necho b"), n.serverTexts())

    // Typed text goes to the server with the next action: the new cell gets code, then moves below "b".
    onEdt {
      val area = (n.editor.editor as EditorImpl).textArea
      // The offset is the end of cell 1's source, so the text goes into the empty new cell and not
      // into the cell below.
      area.insert("echo c", n.cell(1).offset + n.cell(1).source.length)
    }
    n.perform("ZeppelinMoveCellBelowAction", 1)
    // The new cell is last on the server only once its typed text went along with the move, so
    // "echo c" at the end shows both.
    waitFor("moved cell") { n.serverTexts().lastOrNull() == "echo c" }
    assertEquals(listOf("%sh\necho a", "%sh\necho b"), n.serverTexts().take(2))
    // The editor's cells follow the server on their own schedule, hence a separate wait.
    waitFor("moved cell in the editor") { n.editor.note.cells.last().text.contains("echo c") }

    n.perform("ZeppelinDeleteCellAction", 0)
    waitFor("deleted cell") { n.serverTexts().size == 2 && n.editor.note.cells.size == 2 }
    // Deleting cell 0 drops paragraph "a", so paragraph "b" comes first.
    assertEquals("%sh\necho b", n.serverTexts().first())
    assertTrue(onEdt { n.editor.editor.document.text }.startsWith("%sh\necho b\n"))
  }

  @Test
  fun cloneMergeAndClearOutputChangeTheServersNote() = OpenNote("%sh\necho x", "%sh\necho y").use { n ->
    n.perform("ZeppelinRunCellAction", 0)
    // The wait covers both status and output, so the clear below is not followed by the run's
    // output arriving late.
    waitFor("finished paragraph") { n.cell(0).status == ParagraphStatus.FINISHED && n.cell(0).output.isNotEmpty() }
    n.perform("ZeppelinClearCellOutputAction", 0)
    waitFor("cleared output") { n.cell(0).output.isEmpty() }

    n.perform("ZeppelinCloneCellAction", 0)
    // A clone puts a copy of the paragraph's text directly below it, so "echo x" appears twice
    // before "echo y".
    waitFor("cloned cell") { n.serverTexts() == listOf("%sh\necho x", "%sh\necho x", "%sh\necho y") && n.editor.note.cells.size == 3 }

    // The lower cell joins the one above it without its marker line, after an empty line.
    n.perform("ZeppelinMergeCellsAction", 2)
    // Worked case: merging cell 2 into cell 1 gives "%sh\necho x" + "\n\n" + "echo y", the "%sh"
    // line of the lower cell dropped, and the note shrinks to two cells.
    waitFor("merged cells") { n.serverTexts() == listOf("%sh\necho x", "%sh\necho x\n\necho y") && n.editor.note.cells.size == 2 }
  }

  @Test
  fun runningAShellParagraphFinishesWithItsOutputAndAFailingOneEndsInError() =
    OpenNote("%sh\necho hello from sh", "%sh\necho broken >&2; exit 3").use { n ->
      n.perform("ZeppelinRunCellAction", 0)
      waitFor("finished paragraph") { n.cell(0).status == ParagraphStatus.FINISHED }
      // Each output entry is a JSON object whose "data" holds the text; the entries are joined
      // before the search.
      assertTrue(n.cell(0).output.joinToString { it["data"].asString }.contains("hello from sh"))
      // An output update carries the whole text of its result message, so it replaces what the cell shows.
      val update = JsonObject().apply { addProperty("paragraphId", n.cell(0).id); addProperty("index", 0); addProperty("data", "whole\n") }
      // broadcast is not public on the server, so reflection makes it accessible and sends a
      // PARAGRAPH_UPDATE_OUTPUT message for this note to its clients.
      ZeppelinServer::class.java.getDeclaredMethod("broadcast", String::class.java, String::class.java, JsonObject::class.java)
        .apply { isAccessible = true }.invoke(server, n.noteId, "PARAGRAPH_UPDATE_OUTPUT", update)
      // The wait asks for the first entry to equal "whole\n" exactly, which holds only if the
      // update replaced the old text rather than adding to it.
      waitFor("updated output") { n.cell(0).output.firstOrNull()?.get("data")?.asString == "whole\n" }

      n.perform("ZeppelinRunCellAction", 1)
      // The shell exits with 3, so the paragraph ends in ERROR; its stderr text "broken" still
      // shows in the output, and the result code is "ERROR".
      waitFor("failed paragraph") { n.cell(1).status == ParagraphStatus.ERROR }
      assertTrue(n.cell(1).output.joinToString { it["data"].asString }.contains("broken"))
      assertEquals("ERROR", n.cell(1).resultCode)
    }

  @Test
  fun typingAMarkerLineAddsAParagraphOnTheServer() = OpenNote("%sh\necho a").use { n ->
    onEdt { (n.editor.editor as EditorImpl).textArea.append("\n%sh\necho typed") }
    // No action is performed here, so the new marker line alone reaches the server as a second
    // paragraph.
    waitFor("typed paragraph") { n.serverTexts() == listOf("%sh\necho a", "%sh\necho typed") && n.editor.note.cells.size == 2 }
    assertEquals("%sh\necho a\n%sh\necho typed", onEdt { n.editor.editor.document.text })

    n.perform("ZeppelinRunCellAction", 1)
    waitFor("finished typed paragraph") { n.cell(1).status == ParagraphStatus.FINISHED }
    assertTrue(n.cell(1).output.joinToString { it["data"].asString }.contains("typed"))

    // A marker line typed inside a paragraph splits it; the paragraphs below keep their text.
    onEdt { (n.editor.editor as EditorImpl).textArea.run { insert("%md\n", text.indexOf("echo a")) } }
    // Worked case: "%md\n" goes in front of "echo a", so the first paragraph keeps just "%sh" and
    // the new one is "%md\necho a"; the third keeps its text.
    waitFor("split paragraph") { n.serverTexts() == listOf("%sh", "%md\necho a", "%sh\necho typed") && n.editor.note.cells.size == 3 }

    // A paragraph deleted with its marker line is deleted on the server; the paragraph below keeps its text.
    onEdt { (n.editor.editor as EditorImpl).textArea.run { replaceRange("", text.indexOf("%md"), text.indexOf("%sh\necho typed")) } }
    // The replaceRange above removes everything from "%md" up to the start of "%sh\necho typed"; a
    // run of cell 0 follows it, and the wait then checks the server dropped only the md paragraph.
    n.perform("ZeppelinRunCellAction", 0)
    waitFor("deleted paragraph") { n.serverTexts() == listOf("%sh", "%sh\necho typed") && n.editor.note.cells.size == 2 }
  }

  /**
   * OpenNote with no paragraphs is used only for its connected driver and pane; the note here is a
   * local .zpln file.
   */
  @Test
  fun noteFileFromDiskRunsItsParagraphInATemporaryNoteOfTheConnection() = OpenNote().use { n ->
    val file = Files.createTempFile("local", ".zpln").toFile()
    // The JSON holds two paragraphs with ids p1 and p2; the editor shows their texts joined by a
    // newline.
    file.writeText("""{"id": "LOCAL", "name": "local", "paragraphs": [{"id": "p1", "text": "%md\n# Title"},
                   {"id": "p2", "text": "%sh\necho hello from disk"}]}""")
    val diskFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)!!
    val local = onEdt { FileEditorManager.getInstance(n.pane.project).openFile(diskFile, true).filterIsInstance<ZeppelinEditor>().single() }
    try {
      assertEquals("%md\n# Title\n%sh\necho hello from disk", onEdt { local.editor.document.text })
      // A file from disk is not tied to a server note when it opens, so the test waits until the
      // editor has a connected note connection before running anything.
      waitFor("temporary note") { ZeppelinConnectionManager.getNoteConnectionByEditor(local)?.isConnected == true }
      perform(local, "ZeppelinRunCellAction", 1)
      waitFor("finished paragraph") { local.note.cells[1].status == ParagraphStatus.FINISHED }
      assertTrue(local.note.cells[1].output.joinToString { it["data"].asString }.contains("hello from disk"))

      // The paragraph ran in the user's temporary note; the note from disk is on the server under no other name.
      val tempNote = n.driver.connectionManager.api.getNote(ZeppelinFileUtil.getNotebookId(local.file)!!)
      // The temporary note sits under /~Temp, named by the user the connection logs in as.
      assertEquals("/~Temp/alice", tempNote["path"].asString)
      // Only the run paragraph was sent there, so the note has one paragraph, and the next check
      // shows it carries the cell's own id.
      assertEquals(listOf("%sh\necho hello from disk"), tempNote.getAsJsonArray("paragraphs").map { it.asJsonObject["text"].asString })
      assertEquals(local.note.cells[1].id, tempNote.getAsJsonArray("paragraphs")[0].asJsonObject["id"].asString)
      // An output update replaces the result's text here too.
      val update = JsonObject().apply { addProperty("paragraphId", local.note.cells[1].id); addProperty("index", 0); addProperty("data", "whole\n") }
      ZeppelinServer::class.java.getDeclaredMethod("broadcast", String::class.java, String::class.java, JsonObject::class.java)
        .apply { isAccessible = true }.invoke(server, ZeppelinFileUtil.getNotebookId(local.file)!!, "PARAGRAPH_UPDATE_OUTPUT", update)
      waitFor("updated output") { local.note.cells[1].output.firstOrNull()?.get("data")?.asString == "whole\n" }

      // Run and go below runs the cell and puts the caret in the cell below; no paragraph moves.
      perform(local, "ZeppelinRunCellAndGoBelowAction", 0)
      waitFor("finished first paragraph") { local.note.cells[0].status == ParagraphStatus.FINISHED }
      // The caret only has to reach the start offset of the cell below; no cell is reordered.
      waitFor("caret in the paragraph below") { onEdt { (local.editor as EditorImpl).textArea.caretPosition } >= local.note.cells[1].offset }

      // "Show Dependencies" on the editor's toolbar opens the dependencies of the note's connection.
      fun all(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components?.flatMap { all(it) } ?: emptyList())
      // Only a showing dialog whose title starts with "Dependencies of" counts; singleOrNull gives
      // null while none or several are open.
      fun dialog() = onEdt { Window.getWindows().filterIsInstance<JDialog>().singleOrNull { it.isShowing && it.title.startsWith("Dependencies of") } }
      // all walks the component tree depth first from the editor's component, so the toolbar
      // button is found wherever it is nested.
      val button = onEdt { all(local.component).filterIsInstance<ActionButton>().single { it.presentation.text == "Show Dependencies" } }
      // The click is posted with invokeLater, so if the dialog it opens holds the event thread
      // until closed, the test thread is still free to find and dispose it.
      SwingUtilities.invokeLater { button.doClick() }
      waitFor("the dependencies dialog") { dialog() != null }
      dialog()!!.let { d -> onEdt { d.dispose() } }
    }
    finally {
      // The disk file is closed in finally so a failed assertion leaves no editor open for later
      // tests.
      onEdt { FileEditorManager.getInstance(n.pane.project).closeFile(diskFile) }
    }
    // A new, empty note file opens as an empty note.
    val emptyFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(Files.createTempFile("new", ".zpln").toFile())!!
    // The file was just created with zero bytes, yet it opens in a ZeppelinEditor with no cells.
    val empty = onEdt { FileEditorManager.getInstance(n.pane.project).openFile(emptyFile, true).filterIsInstance<ZeppelinEditor>().single() }
    assertEquals(0, empty.note.cells.size)
    onEdt { FileEditorManager.getInstance(n.pane.project).closeFile(emptyFile) }
  }

  @Test
  fun renameTitleIntentionSetsTheTitleOfTheParagraphUnderTheCaretOnTheServer() = OpenNote("%sh\necho a", "%md\n# B").use { n ->
    val intention = Extensions.extensions("com.intellij.intentionAction").filterIsInstance<ZeppelinRenameTitleIntention>().single()
    // The intention is given the PSI file of the editor's document, as the IDE would give it.
    val psiFile = PsiDocumentManager.getInstance(n.pane.project).getPsiFile(n.editor.editor.document)!!
    // The test input hook answers the title prompt with "Second"; finally clears it so no later
    // prompt gets the same answer.
    Messages.testInputs = java.util.function.Function { "Second" }
    try {
      onEdt {
        (n.editor.editor as EditorImpl).textArea.caretPosition = n.cell(1).offset
        // The caret sits at the start of cell 1, so the intention acts on the second paragraph.
        assertTrue(intention.isAvailable(n.pane.project, n.editor.editor, psiFile))
        intention.invoke(n.pane.project, n.editor.editor, psiFile)
      }
    }
    finally {
      Messages.testInputs = null
    }
    // A title that is missing or is not a JSON primitive counts as null, so an untitled paragraph
    // compares as null.
    fun serverTitles() = n.driver.connectionManager.api.getNote(n.noteId).getAsJsonArray("paragraphs")
      .map { p -> p.asJsonObject["title"]?.takeIf { it.isJsonPrimitive }?.asString }
    // Only the second paragraph gets a title; the first stays untitled.
    waitFor("the title on the server") { serverTitles() == listOf(null, "Second") }
    assertEquals("Second", n.cell(1).title)
  }

  @Test
  fun bindingsDialogListsTheServersInterpretersWithTheNotesBindings() = OpenNote("%sh\necho a").use { n ->
    val api = n.driver.connectionManager.api
    // The dialog reads the note's bindings through a ZeppelinNoteController over the same API; it
    // is built on the event thread.
    val dialog = onEdt { InterpreterBindingsSettingsDialog(ZeppelinNoteController(api, n.noteId), n.pane.project) }
    try {
      // The bindings load after the dialog is built, so the test polls until the list is not
      // empty.
      waitFor("the note's interpreters") { onEdt { dialog.getBindings() }.isNotEmpty() }
      val bindings = onEdt { dialog.getBindings() }
      // Ids and names must match the server's interpreter settings in the same order.
      assertEquals(api.getInterpreterSettings().map { it.id to it.name }, bindings.map { it.id to it.name })
      // A note that names no bindings is bound to every interpreter.
      assertTrue(bindings.all { it.selected })
    }
    finally {
      // Closing with the cancel code leaves the dialog unconfirmed.
      onEdt { dialog.close(DialogWrapper.CANCEL_EXIT_CODE) }
    }
  }

  @Test
  fun structureViewListsTheNotesParagraphsAndGoesToOne() = OpenNote("%sh\necho a", "%md\n# B").use { n ->
    val psiFile = PsiDocumentManager.getInstance(n.pane.project).getPsiFile(n.editor.editor.document)!!
    // The structure view builder for a Zeppelin PSI file is tree based, and the cast fails the
    // test if it is not.
    val builder = LanguageStructureViewBuilder.getInstance().getStructureViewBuilder(psiFile) as TreeBasedStructureViewBuilder
    val paragraphs = builder.createStructureViewModel(n.editor.editor).root.children
    // Each root child is one paragraph, shown as "Paragraph", its 1-based number and its marker.
    assertEquals(listOf("Paragraph 1 %sh", "Paragraph 2 %md"), paragraphs.map { it.presentation.presentableText })

    // Navigating moves the caret in the editor, so it runs on the event thread.
    onEdt { (paragraphs[1] as com.intellij.ide.structureView.StructureViewTreeElement).navigate(true) }
    assertEquals(n.cell(1).offset, onEdt { (n.editor.editor as EditorImpl).textArea.caretPosition })
  }

  @Test
  fun runAndGoBelowRunsTheParagraphUnderTheCaretAndSelectsTheNextOne() = OpenNote("%sh\necho one", "%sh\necho two").use { n ->
    n.perform("ZeppelinRunCellAndGoBelowAction", 0)
    waitFor("finished paragraph") { n.cell(0).status == ParagraphStatus.FINISHED }
    assertTrue(n.cell(0).output.joinToString { it["data"].asString }.contains("one"))
    // Only the paragraph under the caret runs; the one below keeps READY even though the caret
    // moves to it.
    assertEquals(ParagraphStatus.READY, n.cell(1).status)
    waitFor("caret in the paragraph below") { onEdt { (n.editor.editor as EditorImpl).textArea.caretPosition } >= n.cell(1).offset }
  }

  @Test
  fun runParagraphOnTheToolbarRunsTheParagraphAtTheCaret() = OpenNote("%sh\necho one", "%sh\necho two").use { n ->
    onEdt { (n.editor.editor as EditorImpl).textArea.caretPosition = n.cell(1).offset }
    // update() refreshes the button's presentation for the current caret before the click, and
    // single fails if no button or more than one has this text.
    onEdt { components(n.editor.component).filterIsInstance<ActionButton>().single { it.presentation.text == "Run Paragraph" }.apply { update() }.doClick() }
    waitFor("finished paragraph") { n.cell(1).status == ParagraphStatus.FINISHED }
    assertTrue(n.cell(1).output.joinToString { it["data"].asString }.contains("two"))
    // The toolbar run acts on the caret's cell, so cell 0 stays READY.
    assertEquals(ParagraphStatus.READY, n.cell(0).status)
  }

  @Test
  fun noteCellsSplitAtMarkerLinesAndTheirCodeTakesTheMarkersLanguage() {
    // Touches ScalaLanguage.INSTANCE before parsing, so the Scala language object exists when the
    // %spark source is given its language.
    ScalaLanguage.INSTANCE
    // The text has three marker lines; the escaped "\%not a marker" line is no marker and stays in
    // the first cell.
    val note = ZeppelinPsiFile.parse("%spark\nval a = 1\n\\%not a marker\n%spark.pyspark\nprint(1)\n%nosuch\nx")
    val cells = note.children.map { it as PsiCell }
    assertEquals(listOf("%spark", "%spark.pyspark", "%nosuch"), cells.map { it.cellMarker.text })
    // Each cell's source is its PsiSource child; the !! fails the test if a cell has none.
    val sources = cells.map { PsiTreeUtil.getChildOfType(it, PsiSource::class.java)!! }
    // An escaped "%" line stays in its paragraph.
    assertEquals("\nval a = 1\n\\%not a marker", sources[0].text)
    assertEquals(ScalaLanguage.INSTANCE, sources[0].language)
    // The "%spark.pyspark" marker parses as PYTHON_MARKER, and its source as a single
    // PYTHON_SOURCE element.
    assertEquals(ZeppelinTypes.PYTHON_MARKER, cells[1].cellMarker.node.elementType)
    assertEquals(ZeppelinTypes.PYTHON_SOURCE, sources[1].children.single().node.elementType)
    // Worked number: the first cell's text with its trailing newline is 7 + 10 + 15 = 32
    // characters, so cell 1 starts at offset 32.
    assertEquals(cells[1].textRange.startOffset, "%spark\nval a = 1\n\\%not a marker\n".length)
    // An interpreter whose language is not known keeps its code in the note's language.
    assertEquals(ZeppelinLanguage, sources[2].language)
    // An unknown interpreter such as "%nosuch" still opens a cell, with the plain MARKER type.
    assertEquals(ZeppelinTypes.MARKER, cells[2].cellMarker.node.elementType)
  }
}
