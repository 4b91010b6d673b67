/*
 * Tests the Zeppelin connection in the tool window's notes tree, against a ZeppelinServer the
 * class starts once. Notes wraps one registered connection with its pane, driver and the pane
 * actions: select loads the ancestors of a path and selects its node, perform runs an action on
 * the selection and types into the one dialog it shows, names lists a folder from the server,
 * shown lists it from the tree model. Confirmations and file choosers are answered through static
 * test hooks on Messages, FileChooser and FileChooserFactory, and every hook set is cleared in
 * finally. Each Notes is closed by use, which closes the pane and removes the connection.
 */
package com.intellij.bigdatatools.zeppelin

import com.jetbrains.bigdatatools.common.rfs.components
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.drivers.fileinfo.ZeppelinFileInfo
import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinFullTextSearchResult
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinTestingBase
import com.intellij.credentialStore.Credentials
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.stubhost.ActionUi
import com.jetbrains.bigdatatools.common.rfs.PaneFixture
import com.jetbrains.bigdatatools.common.rfs.context
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsActionPlaces
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchResult
import com.jetbrains.bigdatatools.common.rfs.search.ui.BdtSearchPanel
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.zeppelin.ZeppelinServer
import java.awt.Window
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.function.Function
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JMenuItem
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** The Zeppelin connection and its notes in the main tool window, against the stand-in server the test starts. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ZeppelinNotesTest {
  private lateinit var server: ZeppelinServer
  private var port = 0

  @BeforeAll
  fun start() {
    port = ServerSocket(0).use { it.localPort }
    server = ZeppelinServer.start(port, Files.createTempDirectory("notes").toFile(), mapOf("alice" to "secret"))
  }

  @AfterAll
  fun stop() = server.stop()

  /** A connection of the Zeppelin group that plugin.xml registers, logging in as alice. */
  private fun connection(password: String = "secret"): ZeppelinConnectionData {
    // single fails unless exactly one registered factory has the ZeppelinConnections id.
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "ZeppelinConnections" }
    return (group.createBlankData() as ZeppelinConnectionData).apply {
      uri = "localhost:$port"
      // anonymous is turned off, so the login uses the credentials set below; any password but the
      // server's is refused.
      anonymous = false
      setCredentials(Credentials("alice", password), null)
    }
  }

  private fun test(conn: ZeppelinConnectionData): ConnectionStatus {
    var status: ConnectionStatus? = null
    val disposable = Disposer.newDisposable()
    // The callback stores the status checkConnection reports; the !! below throws if it was not
    // called by the time the check returns.
    PaneFixture().use { ZeppelinTestingBase(it.project, null).checkConnection(conn, { _, s -> status = s }, disposable) }
    // The disposable given to the check is disposed right after, so nothing it registered stays
    // behind.
    Disposer.dispose(disposable)
    return status!!
  }

  @Test
  fun testConnectionLogsInAndAWrongPasswordIsRefused() {
    assertIs<ConnectionSuccessful>(test(connection()))
    val error = assertIs<ConnectionError>(test(connection("wrong")))
    assertEquals("Wrong user name or password", error.error?.message)
  }

  /**
   * These waits use 20_000 where the editor tests use 30_000.
   */
  private fun waitFor(what: String, condition: () -> Boolean) = waitFor(what, 20_000, 50, condition)

  /** The tool window pane with one Zeppelin connection; its pane actions as the factories make them. */
  private inner class Notes : AutoCloseable {
    // The connection is registered before the pane and driver are made, since the driver lookup
    // needs it.
    val conn = connection().also { RfsConnectionDataManager.getInstance()!!.addConnection(null, it) }
    val pane = PaneFixture()
    val driver: ZeppelinDriver = ZeppelinDriverManager.getDriver(pane.project, conn.innerId)!!
    // The actions are made by the same factory the pane uses, so each is found by its template
    // text.
    val actions = RfsProjectPaneActionFactory.createActions(pane.project, pane.pane.actionsOwner)

    // force = true lists the folder from the server; a folder gets a trailing "/", and a listing
    // with no file infos gives an empty list.
    fun names(folder: String): List<String> = driver.listStatus(driver.createRfsPath(folder), force = true).resultOrThrow()
      .fileInfos.orEmpty().map { it.name + if (it.isDirectory) "/" else "" }

    fun select(path: String) {
      val rfsPath = driver.createRfsPath(path)
      // Loads the children of each ancestor, from the parent up to the root, so the tree model
      // holds every node on the path before getTreePath is asked.
      generateSequence(rfsPath.parent) { it.parent }.forEach { driver.fileInfoManager.getChildrenResult(it, true) }
      driver.fileInfoManager.getFileInfo(rfsPath, true)
      val treePath = pane.pane.treeModel.getTreePath(conn.innerId, rfsPath)!!
      // Selection is a Swing change, so it runs on the event thread.
      onEdt { pane.pane.tree.selectionPath = treePath }
    }

    /** What the tree shows in the folder, named as [names] names them; asking lists a folder the tree has not listed. */
    fun shown(folder: String): List<String> = onEdt {
      val model = pane.pane.treeModel
      // The !! fails the test when the folder has no node in the tree model.
      val node = model.getTreePath(conn.innerId, driver.createRfsPath(folder))!!.lastPathComponent
      (0 until model.getChildCount(node)).map { (model.getChild(node, it) as DriverFileRfsTreeNode).rfsPath }
        .map { it.name + if (it.isDirectory) "/" else "" }
    }

    /** Performs the pane action of this text on the selection; a dialog it opens gets [input] typed and OK. */
    fun perform(text: String, input: String? = null) {
      val action: AnAction = actions.single { it.templatePresentation.text == text }
      val presentation = action.templatePresentation.clone()
      // The action is posted with invokeLater, so a dialog it opens does not hold the test thread;
      // without input the method returns before the action has finished.
      SwingUtilities.invokeLater { ActionUi.perform(action, presentation, RfsActionPlaces.RFS_PANE_POPUP, pane.pane.tree, null) }
      if (input == null) return
      var dialog: JDialog? = null
      waitFor("dialog of $text") {
        // Only a single showing dialog counts; while none or several are showing, the poll goes
        // on.
        dialog = onEdt { Window.getWindows().filterIsInstance<JDialog>().singleOrNull { it.isShowing } }
        dialog != null
      }
      onEdt {
        // The input goes into the first text field of the dialog, then its one OK button is
        // clicked.
        components(dialog!!).filterIsInstance<JTextField>().first().text = input
        components(dialog!!).filterIsInstance<JButton>().single { it.text == "OK" }.doClick()
      }
    }

    override fun close() {
      // The pane closes before the connection is removed, the reverse of the setup order.
      pane.close()
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  @Test
  fun notesTreeCreateRenameTrashRestore() = Notes().use { n ->
    n.select("")
    // Listing the root in the tree first makes the driver cache its children, which the wait below
    // checks.
    n.shown("")
    waitFor("the listed root") { n.driver.fileInfoManager.getCachedChildren(n.driver.root) != null }
    // "reports/daily" makes a note "daily" inside a new folder "reports".
    n.perform("New Note", "reports/daily")
    waitFor("new note") { n.names("reports/") == listOf("daily") }
    // The tree shows a folder that a change makes or empties without a refresh of the connection.
    waitFor("the new folder in the tree") { "reports/" in n.shown("") }

    n.select("reports/daily")
    n.perform("Rename", "weekly")
    waitFor("rename") { n.names("reports/") == listOf("weekly") }

    // Every confirmation is answered Yes until finally clears the hook, which covers both Move to
    // Trash and Replace.
    Messages.testAnswers = Function { Messages.YES }
    try {
      n.select("reports/weekly")
      n.perform("Move to Trash")
      waitFor("trash") { n.names("~Trash/reports/") == listOf("weekly") }
      // The trash keeps the note's folder, so "reports/" leaves the root and "~Trash/" appears.
      waitFor("the trash in the tree") { n.shown("").let { "~Trash/" in it && "reports/" !in it } }

      n.select("~Trash/reports/weekly")
      n.perform("Restore")
      waitFor("restore") { n.names("reports/") == listOf("weekly") }
      waitFor("the restored folder in the tree") { n.shown("").let { "reports/" in it && "~Trash/" !in it } }

      n.select("reports/weekly")
      n.perform("Move", "archive/weekly")
      waitFor("move") { n.names("archive/") == listOf("weekly") }
      waitFor("the moved note in the tree") { n.shown("").let { "archive/" in it && "reports/" !in it } }

      // Renamed onto a note that exists, with Replace answered Yes, the note takes that path in place of the other.
      val monthly = n.driver.connectionManager.api.run { login(); createNote("/archive/monthly") }
      n.select("archive/monthly")
      n.perform("Rename", "weekly")
      // notesUnder for archive/weekly must hold just the id of the former monthly note, so the
      // note that had the path is gone.
      waitFor("replaced note") { n.driver.notesUnder(n.driver.createRfsPath("archive/weekly")) == listOf(monthly) }
      // So is a note cut and pasted there, once overwriting is confirmed.
      val yearly = n.driver.connectionManager.api.createNote("/archive/yearly")
      val yearlyInfo = n.driver.getFileStatus(n.driver.createRfsPath("archive/yearly"), true).resultOrThrow()!!
      // copyOne pastes yearly onto archive/weekly; the Yes hook above confirms the overwrite.
      RfsCopyPasteManager.copyOne(yearlyInfo, n.driver, n.driver.createRfsPath("archive/weekly"), true, null, emptyMap(), context())
      waitFor("pasted note") { n.driver.notesUnder(n.driver.createRfsPath("archive/weekly")) == listOf(yearly) }
    }
    finally {
      Messages.testAnswers = null
    }
  }

  @Test
  fun renameReloadsItsFolderOnceAndLeavesTheNoteLoaded() = Notes().use { n ->
    n.driver.connectionManager.api.run { login(); createNote("/drafts/first") }
    n.select("drafts/first")
    // A thread-safe list, since treeUpdated may be called off the test thread.
    val reloaded = CopyOnWriteArrayList<RfsPath>()
    n.driver.addListener(object : DriverRfsListener {
      override fun treeUpdated(path: RfsPath, propagate: Boolean) {
        reloaded += path
      }
    })
    val note = n.driver.getFileStatus(n.driver.createRfsPath("drafts/first")).resultOrThrow() as ZeppelinFileInfo
    // rename returns only after its listeners ran, so the assertions below can read the list at
    // once.
    n.driver.rename(note, ZeppelinRfsPath.fromRfsPath(n.driver.createRfsPath("drafts/second")))
    // Exactly one tree update, for the parent folder "drafts/", not one for the note as well.
    assertEquals(listOf(n.driver.createRfsPath("drafts/")), reloaded)
    // The cache holds the note under its new name without another listing.
    assertEquals("second", n.driver.getCachedFileInfo(n.driver.createRfsPath("drafts/second"))?.result?.name)
  }

  @Test
  fun connectionNodeHasItsActionsBeforeItIsExpanded() = Notes().use { n ->
    // The node of the connection just added, and again after Refresh Connection, is never expanded
    onEdt { n.pane.pane.tree.selectionPath = n.pane.pane.treeModel.getTreePath(n.conn.innerId, n.driver.root) }
    // Each of the three actions is updated on a fresh clone of its presentation and must come out
    // enabled.
    fun enabled() = listOf("New Note", "Import Note", "Interpreter Settings").map { text -> n.actions.single { it.templatePresentation.text == text } }
      .all { action ->
        val presentation = action.templatePresentation.clone()
        onEdt { ActionUi.update(action, presentation, RfsActionPlaces.RFS_PANE_POPUP, n.pane.pane.tree) }
        presentation.isEnabled
      }
    waitFor("the actions of the connection just added", ::enabled)
    // The latch opens on the first tree update after the refresh.
    val refreshed = CountDownLatch(1)
    n.driver.addListener(object : DriverRfsListener {
      override fun treeUpdated(path: RfsPath, propagate: Boolean) = refreshed.countDown()
    })
    n.pane.perform("BigDataTools.Rfs.RefreshConnection")
    assertTrue(refreshed.await(20, TimeUnit.SECONDS))
    assertTrue(enabled())
    // The popup built for the selected connection node has an Open item.
    val popup = n.pane.popup()
    assertTrue("Open" in onEdt { popup.components.filterIsInstance<JMenuItem>().map { it.text } })
  }

  @Test
  fun exportThenImportANoteAndSearchItsText() = Notes().use { n ->
    n.driver.connectionManager.api.createNote("/exports/source", listOf(mapOf("text" to "%sh\necho searchable marker")))
    val file = File(Files.createTempDirectory("export").toFile(), "source.zpln")
    // The save chooser gets the file and the open chooser the same file, so the import reads what
    // the export wrote.
    FileChooserFactory.testSaveAnswer = Function { file }
    FileChooser.testChooseAnswer = Function { arrayOf(LocalFileSystem.getInstance().findFileByIoFile(file)!!) }
    try {
      n.select("exports/source")
      n.perform("Export")
      waitFor("export") { file.exists() && file.readText().contains("searchable marker") }

      n.select("exports/")
      n.perform("Import Note")
      // The folder already has "source", so the import is named "source_1".
      waitFor("import") { n.names("exports/") == listOf("source", "source_1") }
    }
    finally {
      FileChooserFactory.testSaveAnswer = null
      FileChooser.testChooseAnswer = null
    }

    val results = LinkedBlockingQueue<SearchResult>()
    // "SEARCHABLE" in upper case finds the lower-case text; results come through the callback, and
    // take blocks until the first batch arrives.
    n.driver.searchInConnection("SEARCHABLE", null) { results.add(it) }
    val found = results.take().results.filterIsInstance<ZeppelinFullTextSearchResult>()
    assertEquals(setOf("/exports/source", "/exports/source_1"), found.map { it.name }.toSet())
    // Each result's snippet is the matching line, and its path lies in the "exports/" folder.
    assertTrue(found.all { it.snippet == "echo searchable marker" && it.rfsPath.parent.toString() == "exports/" })
  }

  @Test
  fun findListsTheAnswerToTheTextInTheFieldOnly() = Notes().use { n ->
    n.driver.connectionManager.api.run { login(); createNote("/find/daily", listOf(mapOf("text" to "%sh\necho daily"))) }
    n.select("")
    n.pane.perform("BigDataTools.Rfs.FullTextSearch")
    // The search dialog is the showing one that contains a BdtSearchPanel.
    val dialog = onEdt { Window.getWindows().filterIsInstance<JDialog>().single { it.isShowing && components(it).any { c -> c is BdtSearchPanel } } }
    val panel = onEdt { components(dialog).filterIsInstance<BdtSearchPanel>().single() }
    val field = onEdt { components(panel).filterIsInstance<JTextField>().single() }
    var shownBeforeTheLastAnswer: String? = null
    onEdt {
      // The answer to "daily" comes while the event thread is busy, and is handled after the text changed.
      field.text = "daily"
      // Sleeping on the event thread keeps it busy, so the answer to "daily" arrives while events
      // wait and is handled after the text has changed again.
      Thread.sleep(1_000)
      field.text = "nothing-like-this"
      // Posted after both changes, this reads the label before the answer to the last text is
      // handled.
      SwingUtilities.invokeLater { shownBeforeTheLastAnswer = panel.infoLabel.text }
    }
    waitFor("the answer") { onEdt { panel.infoLabel.text } == "No matches" }
    onEdt { dialog.dispose() }
    // An empty label means the answer to "daily" was never shown.
    assertEquals("", shownBeforeTheLastAnswer)
    assertEquals(0, onEdt { panel.model.size })
  }

  @Test
  fun interpreterSettingsListLoads() = Notes().use { n ->
    n.select("")
    n.perform("Interpreter Settings")
    var table: JTable? = null
    waitFor("interpreter settings") {
      val dialog = onEdt { Window.getWindows().filterIsInstance<JDialog>().singleOrNull { it.isShowing } }
      table = dialog?.let { d -> onEdt { components(d).filterIsInstance<JTable>().firstOrNull() } }
      // The poll ends once the showing dialog has a table with four rows.
      onEdt { table?.rowCount } == 4
    }
    // Column 0 holds the interpreter's name and column 2 its status; they are read on the event
    // thread.
    val rows = onEdt { (0 until 4).map { table!!.getValueAt(it, 0).toString() + ":" + table!!.getValueAt(it, 2) } }
    onEdt { SwingUtilities.getWindowAncestor(table).dispose() }
    // A set is compared, so the order of the rows does not matter.
    assertEquals(setOf("sh:READY", "md:READY", "python:READY", "spark:READY"), rows.toSet())
  }
}
