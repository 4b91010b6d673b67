/*
 * Runs one paragraph per test on a ZeppelinServer the class starts, and inspects the output
 * component the editor puts under the cell. runParagraph registers a connection, creates a
 * one-paragraph note, opens it, performs ZeppelinRunCellAction, and polls until the cell's
 * NotebookInlayComponent has pages that pass the test's predicate. It then hands the editor, that
 * component and a function that re-reads the server's first paragraph to the test's check. The
 * class's own waitFor returns the first non-null value, so a poll yields the object waited for.
 * The pane and the connection are released in finally.
 */
package com.intellij.bigdatatools.zeppelin

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.inlays.NotebookInlayComponent
import com.intellij.bigdatatools.visualization.inlays.pages.InlayChartPage
import com.intellij.bigdatatools.visualization.inlays.pages.InlayHtmlPage
import com.intellij.bigdatatools.visualization.inlays.pages.InlayPage
import com.intellij.bigdatatools.visualization.inlays.pages.InlayTablePage
import com.intellij.bigdatatools.visualization.inlays.pages.InlayTextPage
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditorProvider
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.ui.components.labels.LinkLabel
import com.jetbrains.bigdatatools.common.rfs.components
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.credentialStore.Credentials
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.stubhost.ActionUi
import com.jetbrains.bigdatatools.common.rfs.PaneFixture
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import javafx.application.Platform
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.zeppelin.ZeppelinServer
import java.awt.Container
import java.awt.image.BufferedImage
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.JTabbedPane
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** A paragraph of a note on the stand-in server run from the notebook editor: its result shown below the text. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ZeppelinNotebookOutputTest {
  /**
   * One server for the whole class, which the PER_CLASS lifecycle allows; notes get unique paths
   * with a nanoTime suffix.
   */
  private lateinit var server: ZeppelinServer
  private var port = 0

  @BeforeAll
  fun start() {
    // Port 0 makes the OS pick a free port; it is read and released before the server binds it.
    port = ServerSocket(0).use { it.localPort }
    server = ZeppelinServer.start(port, Files.createTempDirectory("notes").toFile(), mapOf("alice" to "secret"))
  }

  @AfterAll
  fun stop() = server.stop()

  /**
   * Returns as soon as value gives non-null, checking before the deadline, so a value ready on the
   * first call never sleeps; after 30 s it throws AssertionError naming what it waited for,
   * polling every 50 ms.
   */
  private fun <T : Any> waitFor(what: String, value: () -> T?): T {
    val deadline = System.currentTimeMillis() + 30_000
    while (true) {
      value()?.let { return it }
      if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out waiting for $what")
      Thread.sleep(50)
    }
  }

  /** Opens a note of one paragraph in the editor, runs it and gives the output component once its pages are [shown]. */
  private fun runParagraph(text: String, shown: (List<InlayPage>) -> Boolean,
                           check: (ZeppelinEditor, NotebookInlayComponent, () -> JsonObject) -> Unit) {
    // Same connection setup as the editor tests: a blank connection of the ZeppelinConnections
    // group, logging in with the server's user, registered before the driver is looked up.
    val conn = (ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "ZeppelinConnections" }
      .createBlankData() as ZeppelinConnectionData).apply {
      uri = "localhost:$port"
      anonymous = false
      setCredentials(Credentials("alice", "secret"), null)
    }.also { RfsConnectionDataManager.getInstance()!!.addConnection(null, it) }
    val pane = PaneFixture()
    try {
      val driver = ZeppelinDriverManager.getDriver(pane.project, conn.innerId)!!
      val api = driver.connectionManager.api
      // Login comes first; the note has exactly one paragraph with the given text.
      val noteId = api.run { login(); createNote("/output/note" + System.nanoTime(), listOf(mapOf("text" to text))) }
      val editor = onEdt { ZeppelinEditorProvider.openNote(pane.project, driver, noteId)!! }
      // The cell object is taken before the run because it is the key of the editor's inlays map
      // below.
      val cell = editor.note.cells[0]
      onEdt {
        val action = ActionManager.getInstance().getAction("ZeppelinRunCellAction")
        // The action runs on the editor's text area; the note has a single cell for it to act on.
        ActionUi.perform(action, action.templatePresentation.clone(), "ZeppelinEditor", (editor.editor as EditorImpl).textArea, null)
      }
      val inlay = waitFor("the paragraph's output") {
        onEdt { (editor.inlaysManager.inlays[cell] as? NotebookInlayComponent)?.takeIf { shown(it.pages) } }
      }
      // The output of the cell under the caret is the one the editor shows below its text.
      assertTrue(onEdt { inlay.isVisible && inlay.parent === editor.inlaysManager.component })
      // The lambda re-fetches the note on each call, so a check can poll it while the server
      // catches up.
      check(editor, inlay) { api.getNote(noteId).getAsJsonArray("paragraphs")[0].asJsonObject }
      onEdt { FileEditorManager.getInstance(pane.project).closeFile(editor.file) }
    }
    finally {
      pane.close()
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  /**
   * Searches the descendants depth first and returns the first JTabbedPane, or null when the
   * container has none.
   */
  private fun Container.tabbedPane(): JTabbedPane? =
    components.firstNotNullOfOrNull { it as? JTabbedPane ?: (it as? Container)?.tabbedPane() }

  @Test
  fun tableResultShowsAsTableAndItsChartPageDrawsAChartKeptInTheParagraph() =
    runParagraph("%sh\necho -e '%table city\\tpeople\\nOslo\\t7\\nRome\\t28\\nLima\\t10'",
                 { pages -> pages.any { it is InlayTablePage } }) { editor, inlay, serverParagraph ->
      val table = inlay.pages.filterIsInstance<InlayTablePage>().single()
      // Two columns (city, people) and three rows (Oslo, Rome, Lima) give 2 to 3.
      assertEquals(2 to 3, table.tableDimensions)

      // The user switches to the chart tab: the chart draws the suggested series of the table's columns.
      onEdt { inlay.tabbedPane()!!.run { selectedIndex = indexOfTab("Chart") } }
      // Switching to the chart tab is what makes the chart page exist, so it is looked up only
      // after the selection.
      val chart = inlay.pages.filterIsInstance<InlayChartPage>().single()
      assertTrue(chart.chartPage.chart.series.isNotEmpty())
      onEdt {
        // The chart is given a size before painting, so it lays out into the 400 by 250 image.
        chart.chartPage.chart.setSize(400, 250)
        val image = BufferedImage(400, 250, BufferedImage.TYPE_INT_RGB)
        chart.chartPage.chart.paint(image.createGraphics())
        // The image counts as drawn once any pixel differs from the top-left one, which a plain
        // background would not do.
        assertTrue((0 until 400).any { x -> (0 until 250).any { y -> image.getRGB(x, y) != image.getRGB(0, 0) } })
      }

      // The chart's settings are kept in the paragraph's graph config, here and on the server.
      val graph = editor.note.cells[0].getMetadata("results")!!.asJsonObject["0"].asJsonObject["graph"].asJsonObject
      // The graph's mode has left "table" after the switch to the chart, and the keys and values
      // together name at least one column.
      assertTrue(graph["mode"].asString != "table", graph.toString())
      assertTrue(graph["keys"].asJsonArray.size() + graph["values"].asJsonArray.size() > 0, graph.toString())
      // The poll returns the server's graph only when it equals the local one, so it ends when the
      // server holds the same config under results "0".
      waitFor("the graph config on the server") {
        serverParagraph().getAsJsonObject("config")?.getAsJsonObject("results")?.get("0")?.asJsonObject?.get("graph")?.takeIf { it == graph }
      }

      // Back on the table, the graph's mode is the table again.
      onEdt { inlay.tabbedPane()!!.run { selectedIndex = indexOfTab("Table") } }
      // Selecting the Table tab sets the mode of the same result's graph back to "table".
      assertEquals("table", editor.note.cells[0].getMetadata("results")!!.asJsonObject["0"].asJsonObject["graph"].asJsonObject["mode"].asString)
    }

  @Test
  fun htmlResultShowsInTheWebView() =
    runParagraph("%sh\necho '%html <p>Hello <b>bold words</b></p>'", { pages -> pages.any { it is InlayHtmlPage } }) { _, inlay, _ ->
    val page = inlay.pages.filterIsInstance<InlayHtmlPage>().single()
    // The web view is created asynchronously; its future is given up to 30 s.
    val view = page.webView.get(30, TimeUnit.SECONDS)
    val shown = waitFor("the page's text") {
      // The JavaFX engine may only be used on the FX thread, so the text comes back through a
      // future.
      val text = CompletableFuture<String>()
      Platform.runLater {
        text.complete(if (view.engine.loadWorker.progress < 1.0) "" else view.engine.executeScript("document.body.innerText") as String)
      }
      // A page still loading yields "", which takeIf turns into null, so waitFor asks again.
      text.get(10, TimeUnit.SECONDS).takeIf { it.isNotEmpty() }
    }
    // innerText drops the tags, leaving the words of both elements.
    assertEquals("Hello bold words", shown.trim())
  }

  @Test
  fun failingParagraphShowsItsErrorText() =
    runParagraph("%sh\necho no such table >&2; exit 2", { pages -> pages.count { it is InlayTextPage && it.isError } == 2 }) { editor, inlay, _ ->
    // The error output and the exit value, each a page in the error's color.
    val pages = inlay.pages.filterIsInstance<InlayTextPage>()
    // Two error pages: the text the shell wrote to stderr and the exit value of exit 2.
    assertEquals(listOf("Error", "Error"), pages.map { it.title })
    assertTrue(pages.all { it.isError })
    // The text areas are Swing components, so they are read on the event thread.
    assertEquals(listOf("no such table", "ExitValue: 2"), onEdt { pages.map { it.textArea.text.trim() } })

    // Reopened, the note shows the result, and no Run link above it.
    val driver = ZeppelinDriverManager.getDriver(editor.project, ZeppelinFileUtil.getConfigId(editor.file)!!)!!
    // The driver and note id come from the open editor's file, so the same server note is opened
    // in a second editor.
    val reopened = onEdt { ZeppelinEditorProvider.openNote(editor.project, driver, ZeppelinFileUtil.getNotebookId(editor.file)!!)!! }
    val output = waitFor("the reopened note's output") {
      onEdt { (reopened.inlaysManager.inlays[reopened.note.cells[0]] as? NotebookInlayComponent)?.takeIf { it.pages.size == 2 } }
    }
    // The reopened result comes with no LinkLabel in its toolbar.
    assertTrue(onEdt { components(output.toolbar).none { it is LinkLabel<*> } })
    onEdt { FileEditorManager.getInstance(editor.project).closeFile(reopened.file) }
  }
}
