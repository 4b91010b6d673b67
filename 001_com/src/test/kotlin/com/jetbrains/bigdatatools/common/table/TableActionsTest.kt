/*
 * Exercises the table features of the plug-in inside a started host: the copy-column action,
 * search across one or more tables, and opening CSV and TSV files as tables or as the data grid.
 * It also covers rows longer than the header, the find bar, and rereading a file through the table
 * encoding widget. Each test points the config path at its own temporary folder, starts the host
 * and closes its window in a finally block, and tearDown restarts the host after every test. Swing
 * work runs inside Launcher.onEdt. The helpers openTable, cells, find and chooseEncoding open a
 * file through the editor providers, read cells back, walk component trees and drive the encoding
 * popup.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.bigdatatools.visualization.dataframe.DataFrameCSVAdapter
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.stubhost.ActionUi
import com.intellij.stubhost.Launcher
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.impl.status.EncodingPanel
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory
import com.intellij.stubhost.Extensions
import com.intellij.stubhost.HostStatusBar
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.table.editor.BdiTableEditor
import com.jetbrains.bigdatatools.common.table.models.DataFrameColumnModel
import com.jetbrains.bigdatatools.common.table.models.DataFrameTableModel
import com.jetbrains.bigdatatools.common.table.search.SearchAwareMaterialTable
import com.jetbrains.bigdatatools.common.table.search.TablesSearchSession
import com.jetbrains.bigdatatools.common.ui.getNorthComponent
import com.jetbrains.bigdatatools.table.MaterialJBScrollPane
import com.intellij.find.SearchReplaceComponent
import com.intellij.find.SearchSession
import com.intellij.openapi.ui.Messages
import com.intellij.stubhost.ProjectWindow
import kotlinx.coroutines.GlobalScope
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.Toolkit
import java.awt.Window
import java.awt.datatransfer.DataFlavor
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JDialog
import javax.swing.JTabbedPane
import javax.swing.JTable
import javax.swing.SwingUtilities
import com.intellij.database.DatabaseDataKeys
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.run.ui.ValueEditorTab
import com.intellij.openapi.actionSystem.DataProvider
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * JUnit injects fresh temporary folders into both fields before each test: folder is the host's
 * project folder and config is its config path.
 */
class TableActionsTest {
  @TempDir
  lateinit var folder: Path

  @TempDir
  lateinit var config: Path

  /**
   * Restarting after every test keeps one test's editors, settings and services from leaking into
   * the next.
   */
  @AfterEach
  fun tearDown() {
    Launcher.restart()
  }

  /**
   * Builds a three-row, three-column table whose CSV header becomes the column names: Ann, Bob and
   * Cid with their ages and cities.
   */
  private fun table(): SearchAwareMaterialTable {
    val df = DataFrameCSVAdapter.fromCsvString("name,age,city\nAnn,31,Oslo\nBob,45,Rome\nCid,27,Bern\n")
    return SearchAwareMaterialTable(DataFrameTableModel(df), DataFrameColumnModel(df))
  }

  @Test
  fun `copy column puts every row of the selected column on the clipboard`() {
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    try {
      Launcher.onEdt {
        val table = table()
        // Only the cell at row 1, column 2 (Bob's city, Rome) is selected, yet the action must
        // copy the whole column.
        table.setRowSelectionInterval(1, 1)
        table.setColumnSelectionInterval(2, 2)
        val action = ActionManager.getInstance().getAction("BdIde.TableEditor.CopyColumn")
        // The data context is built from the table, which is how the action finds the table it
        // works on.
        val event = AnActionEvent.createFromAnAction(action, null, "test", ActionUi.dataContext(table))
        // update() runs first, as it would before a real invocation, and the action must report
        // itself enabled.
        action.update(event)
        assertTrue(event.presentation.isEnabled)
        action.actionPerformed(event)
      }
      // The clipboard is read after the EDT block has run; the expected text has one line per row,
      // no header and no trailing newline.
      val copied = Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor)
      assertEquals("Oslo\nRome\nBern", copied)
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }

  @Test
  fun `find selects the next matching cell`() {
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    try {
      Launcher.onEdt {
        val table = table()
        val container = JPanel(BorderLayout()).apply { add(JScrollPane(table), BorderLayout.CENTER) }
        val session = TablesSearchSession(window.project, container, listOf(table))
        session.setupComponentAndStart()
        // "rom" matches "Rome" at row 1, column 2 despite the lower case.
        session.searchComponent.searchTextComponent.text = "rom"
        assertTrue(session.hasMatches())
        session.searchForward()
        assertEquals(1, table.selectedRow)
        assertEquals(2, table.selectedColumn)
        // The second value of selectCellColors is the cell background, which differs from the
        // table background once the cell is highlighted.
        assertTrue(table.selectCellColors(false, false, false, 1, 2).second != table.background)

        session.searchComponent.searchTextComponent.text = "Lima"
        assertFalse(session.hasMatches())
        session.close()

        // an empty table (a header-only csv) is passed over, and a search in it alone finds nothing
        val empty = DataFrameCSVAdapter.fromCsvString("name,age,city\n").let { SearchAwareMaterialTable(DataFrameTableModel(it), DataFrameColumnModel(it)) }
        val second = table()
        val withEmpty = TablesSearchSession(window.project, JPanel(BorderLayout()), listOf(empty, second))
        withEmpty.setupComponentAndStart()
        withEmpty.searchComponent.searchTextComponent.text = "rom"
        withEmpty.searchForward()
        // Searching forward skips the empty first table and lands on Rome at (1, 2) in the second.
        assertEquals(1 to 2, second.selectedRow to second.selectedColumn)
        // A backward search with only one match must run without failing before the session
        // closes.
        withEmpty.searchBackward()
        withEmpty.close()
        val emptyOnly = TablesSearchSession(window.project, JPanel(BorderLayout()), listOf(empty))
        emptyOnly.setupComponentAndStart()
        emptyOnly.searchComponent.searchTextComponent.text = "r"
        emptyOnly.searchForward()
        assertFalse(emptyOnly.hasMatches())
        emptyOnly.close()
      }
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }

  /** Opens the file through the registered editor providers and returns the table editor's wrapper and its table. */
  private fun openTable(project: Project, file: Path): Pair<BdiDecoratableEditor, SearchAwareMaterialTable> {
    // The !! fails the test if the file system cannot resolve the path to a virtual file.
    val vf = LocalFileSystem.getInstance().findFileByNioFile(file)!!
    // single() requires that opening the file yields exactly one decoratable editor, whose
    // delegate must be the table editor.
    val editor = FileEditorManager.getInstance(project).openFile(vf, true).filterIsInstance<BdiDecoratableEditor>().single()
    assertTrue(editor.delegate is BdiTableEditor)
    return editor to ((editor.preferredFocusedComponent as MaterialJBScrollPane).table as SearchAwareMaterialTable)
  }

  /**
   * Reads every cell as text, row by row; the header is not part of the rows.
   */
  private fun cells(table: SearchAwareMaterialTable) =
    (0 until table.rowCount).map { r -> (0 until table.columnCount).map { c -> table.getValueAt(r, c).toString() } }

  @Test
  fun `csv and tsv files open as tables`() {
    System.setProperty("idea.config.path", config.toString())
    val csv = folder.resolve("people.csv").also { it.toFile().writeText("name,age,city\nAnn,31,Oslo\nBob,45,Rome\n") }
    val tsv = folder.resolve("people.tsv").also { it.toFile().writeText("name\tage\tcity\nAnn\t31\tOslo\n") }
    val window = Launcher.start(folder)
    try {
      Launcher.onEdt {
        val (_, table) = openTable(window.project, csv)
        assertEquals(listOf("name", "age", "city"), (0 until table.columnCount).map { table.getColumnName(it) })
        assertEquals(listOf(listOf("Ann", "31", "Oslo"), listOf("Bob", "45", "Rome")), cells(table))
        // The .tsv file is split on tabs and gives the same columns with its single row.
        assertEquals(listOf(listOf("Ann", "31", "Oslo")), cells(openTable(window.project, tsv).second))
      }
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }

  @Test
  fun `with the new table flag a csv opens as the data grid`() {
    System.setProperty("idea.config.path", config.toString())
    // The quoted "Bob, Jr" must come back as one cell with its comma, not split in two.
    val csv = folder.resolve("people.csv").also { it.toFile().writeText("name,age,city\nAnn,31,Oslo\n\"Bob, Jr\",45,Rome\n") }
    val window = Launcher.start(folder)
    // The flag is set after the host starts but before the file opens, and the finally block
    // clears it so later tests open CSV files as tables.
    System.setProperty("bdide.new.table.ui", "true")
    try {
      Launcher.onEdt {
        val vf = LocalFileSystem.getInstance().findFileByNioFile(csv)!!
        val editor = FileEditorManager.getInstance(window.project).openFile(vf, true).filterIsInstance<BdiDecoratableEditor>().single()
        val grid = editor.preferredFocusedComponent as JTable
        assertEquals(listOf("name", "age", "city"), (0 until grid.columnCount).map { grid.getColumnName(it) })
        assertEquals(listOf(listOf("Ann", "31", "Oslo"), listOf("Bob, Jr", "45", "Rome")),
                     (0 until grid.rowCount).map { r -> (0 until grid.columnCount).map { grid.getValueAt(r, it) } })
        // Grid cells must not be editable.
        assertFalse(grid.isCellEditable(0, 0))
        // The DataGrid is reached through the nearest enclosing DataProvider, asked for the key's
        // name.
        val dataGrid = (SwingUtilities.getAncestorOfClass(DataProvider::class.java, grid) as DataProvider)
          .getData(DatabaseDataKeys.DATA_GRID_KEY.name) as DataGrid
        // Exactly one ValueEditorTab extension is registered, and its viewer for this grid must be
        // a ChartCellViewer.
        val chartTab = Extensions.extensions(ValueEditorTab.EP_NAME).filterIsInstance<ValueEditorTab>().single()
        assertTrue(chartTab.createTabInfoProvider(dataGrid).viewer is ChartCellViewer)
        // Show Chart opens the chart tab over the grid once the chart-tab flag is on
        System.setProperty("database.grid.show.chart.tab", "true")
        val showChart = ActionManager.getInstance().getAction("BdIde.DataGrid.ShowChart")
        ActionUi.perform(showChart, showChart.templatePresentation.clone(), "EditorToolbar", grid, null)
        // Exactly one dialog must be showing after the action, with a single tab as its content;
        // it is disposed so it does not outlive the test.
        val dialog = Window.getWindows().filterIsInstance<JDialog>().single { it.isShowing }
        assertEquals(1, (dialog.contentPane as JTabbedPane).tabCount)
        dialog.dispose()
      }
    }
    finally {
      System.clearProperty("database.grid.show.chart.tab")
      System.clearProperty("bdide.new.table.ui")
      Launcher.onEdt { window.close() }
    }
  }

  @Test
  fun `a row longer than the header keeps its surplus cells in the last column`() {
    System.setProperty("idea.config.path", config.toString())
    // The second data row has four values against three headers.
    val csv = folder.resolve("longer.csv").also { it.toFile().writeText("a,b,c\n1,2,3\n4,5,6,7\n8,9,10\n") }
    val window = Launcher.start(folder)
    try {
      Launcher.onEdt {
        val (_, table) = openTable(window.project, csv)
        // The surplus value is joined to the last cell with its comma, giving "6,7", while the
        // shorter rows are unchanged.
        assertEquals(listOf(listOf("1", "2", "3"), listOf("4", "5", "6,7"), listOf("8", "9", "10")), cells(table))
      }
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }

  @Test
  fun `one find bar highlights and ctrl F brings it back`() {
    System.setProperty("idea.config.path", config.toString())
    val csv = folder.resolve("people.csv").also { it.toFile().writeText("name,city\nAnn,Oslo\nBob,Rome\n") }
    val window = Launcher.start(folder)
    try {
      Launcher.onEdt {
        val (editor, table) = openTable(window.project, csv)
        // The lambda scans the editor's component tree again on each call, so each call reflects
        // the current bars.
        val bars = { find(editor.component) { it is SearchReplaceComponent } }
        // Opening the file shows exactly one find bar.
        assertEquals(1, bars().size)
        val bar = bars().single() as SearchReplaceComponent
        bar.searchTextComponent.text = "Rome"
        // Typing "Rome" colors Bob's city cell (1, 1) differently from Ann's (0, 1).
        assertTrue(table.selectCellColors(false, false, false, 1, 1).second != table.selectCellColors(false, false, false, 0, 1).second)
        (bar.getData(SearchSession.KEY.name) as SearchSession).close()
        assertEquals(0, bars().size)

        // A Ctrl+F key press sent to the table must bring back a single bar, placed as the
        // editor's north component.
        table.dispatchEvent(KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F,
                                     KeyEvent.CHAR_UNDEFINED))
        val reopened = bars().single() as SearchReplaceComponent
        assertTrue(editor.component.getNorthComponent() === reopened)
        reopened.searchTextComponent.text = "Oslo"
        // The highlight moves to the new match: Oslo at (0, 1) now differs from (1, 1).
        assertTrue(table.selectCellColors(false, false, false, 0, 1).second != table.selectCellColors(false, false, false, 1, 1).second)
      }
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }

  /**
   * Depth-first walk that includes c itself when it passes the test; a component that is not a
   * Container contributes only itself.
   */
  private fun find(c: Component, test: (Component) -> Boolean): List<Component> =
    listOf(c).filter(test) + ((c as? Container)?.components?.flatMap { find(it, test) } ?: emptyList())

  /** Chooses the charset in the table encoding widget of the status bar, as a user would. */
  private fun chooseEncoding(window: ProjectWindow, charset: Charset) {
    // single() requires exactly one editor-based status bar widget factory with the table encoding
    // id.
    val factory = Extensions.extensions("com.intellij.statusBarWidgetFactory").filterIsInstance<StatusBarEditorBasedWidgetFactory>()
      .single { it.id == "bdi.table.encoding" }
    // The widget is created and installed on a status bar built for the project, the way the host
    // would show it.
    val widget = factory.createWidget(window.project, GlobalScope) as EncodingPanel
    widget.install(HostStatusBar(window.project))
    @Suppress("UNCHECKED_CAST")
    val step = widget.showPopup()!!.listStep as ListPopupStep<Charset>
    // Passing true marks the choice as final, as a user's click would, and the widget is disposed
    // after it.
    step.onChosen(charset, true)
    widget.dispose()
  }

  @Test
  fun `encoding widget rereads the table in another charset`() {
    System.setProperty("idea.config.path", config.toString())
    // The accented letters are written as ISO-8859-1 bytes, so the table's initial read does not
    // give "José".
    val csv = folder.resolve("cities.csv").also { it.toFile().writeBytes("name,city\nJos\u00e9,M\u00e1laga\n".toByteArray(StandardCharsets.ISO_8859_1)) }
    val window = Launcher.start(folder)
    try {
      Launcher.onEdt {
        val (_, table) = openTable(window.project, csv)
        assertTrue(cells(table)[0][0] != "Jos\u00e9")
        // Choosing ISO-8859-1 rereads the same bytes and gives the original text.
        chooseEncoding(window, StandardCharsets.ISO_8859_1)
        assertEquals(listOf(listOf("Jos\u00e9", "M\u00e1laga")), cells(table))
      }
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }

  @Test
  fun `utf-16 tables are reread with either byte order mark and never rewritten unasked`() {
    System.setProperty("idea.config.path", config.toString())
    // read as UTF-8 the byte 0A of the \u010A splits the first row in two
    val rows = "name,city\nAnn,\u010Airkewwa\nBob,Rome\n"
    // Java's UTF-16 encoder writes a big-endian byte order mark, and x-UTF-16LE-BOM writes a
    // little-endian one, so the two files differ in both mark and byte order.
    val bigEndian = folder.resolve("big.csv").also { it.toFile().writeBytes(rows.toByteArray(StandardCharsets.UTF_16)) }
    val littleEndian = folder.resolve("little.csv").also { it.toFile().writeBytes(rows.toByteArray(Charset.forName("x-UTF-16LE-BOM"))) }
    val window = Launcher.start(folder)
    // Every prompt is answered NO and recorded, which is what keeps the files from being
    // rewritten.
    Messages.shown.clear()
    Messages.testAnswers = java.util.function.Function { Messages.NO }
    try {
      Launcher.onEdt {
        for (file in listOf(bigEndian, littleEndian)) {
          val bytes = file.toFile().readBytes()
          val (_, table) = openTable(window.project, file)
          // Switching to UTF-8 must leave the file's bytes untouched.
          chooseEncoding(window, StandardCharsets.UTF_8)
          assertContentEquals(bytes, file.toFile().readBytes())
          // Switching back to UTF-16 must read both files correctly, with the byte order taken
          // from each mark.
          chooseEncoding(window, StandardCharsets.UTF_16)
          assertEquals(listOf(listOf("Ann", "\u010Airkewwa"), listOf("Bob", "Rome")), cells(table), file.fileName.toString())
          // The row header must also shrink back to two rows, not keep the split row.
          assertEquals(2, table.rowHeaderTable().rowCount)
          assertContentEquals(bytes, file.toFile().readBytes())
        }
      }
      // Across both files, two prompts were shown, each answered NO.
      assertEquals(2, Messages.shown.size)
    }
    finally {
      Messages.testAnswers = null
      Messages.shown.clear()
      Launcher.onEdt { window.close() }
    }
  }

  /**
   * The row header table is the view of the row header in the scroll pane that encloses the table.
   */
  private fun SearchAwareMaterialTable.rowHeaderTable() = (SwingUtilities.getAncestorOfClass(JScrollPane::class.java, this) as JScrollPane).rowHeader.view as JTable
}
