package com.jetbrains.bigdatatools.common.table

import com.intellij.bigdatatools.visualization.dataframe.DataFrameCSVAdapter
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.stubhost.ActionUi
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.table.models.DataFrameColumnModel
import com.jetbrains.bigdatatools.common.table.models.DataFrameTableModel
import com.jetbrains.bigdatatools.common.table.search.SearchAwareMaterialTable
import com.jetbrains.bigdatatools.common.table.search.TablesSearchSession
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import java.awt.BorderLayout
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.JScrollPane
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class TableActionsTest {
  @TempDir
  lateinit var folder: Path

  @TempDir
  lateinit var config: Path

  @AfterEach
  fun tearDown() {
    Launcher.restart()
  }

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
        table.setRowSelectionInterval(1, 1)
        table.setColumnSelectionInterval(2, 2)
        val action = ActionManager.getInstance().getAction("BdIde.TableEditor.CopyColumn")
        val event = AnActionEvent.createFromAnAction(action, null, "test", ActionUi.dataContext(table))
        action.update(event)
        assertTrue(event.presentation.isEnabled)
        action.actionPerformed(event)
      }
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
        session.searchComponent.searchTextComponent.text = "rom"
        assertTrue(session.hasMatches())
        session.searchForward()
        assertEquals(1, table.selectedRow)
        assertEquals(2, table.selectedColumn)
        assertTrue(table.selectCellColors(false, false, false, 1, 2).second != table.background)

        session.searchComponent.searchTextComponent.text = "Lima"
        assertFalse(session.hasMatches())
        session.close()
      }
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }
}
