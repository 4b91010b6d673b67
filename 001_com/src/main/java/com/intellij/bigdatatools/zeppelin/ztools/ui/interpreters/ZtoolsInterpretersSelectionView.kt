/*
 * Wraps a JBTable over a ZtoolsInterpreterTableModel built from the given settings, and exposes
 * the model's checked entries through selected. Construction styles the table with empty-state
 * text and single-row selection, and shows the first column as a narrow checkbox column.
 * getComponent returns a ToolbarDecorator panel around that same table, while the scroll pane's
 * own viewport also holds it.
 */
package com.intellij.bigdatatools.zeppelin.ztools.ui.interpreters

import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import com.intellij.ui.BooleanTableCellEditor
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.table.JBTable
import javax.swing.JPanel
import javax.swing.ListSelectionModel

class ZtoolsInterpretersSelectionView(interpreterSettings: List<InterpreterSettings>) : JBScrollPane() {
  private val tableModel = ZtoolsInterpreterTableModel(interpreterSettings)
  private val table = JBTable(tableModel)

  val selected: List<InterpreterSettings>
    get() = tableModel.selected

  private fun getHeaderColumnWidth(table: JBTable, col: Int): Int {
    val column = table.columnModel.getColumn(col)
    var headerRenderer = column.headerRenderer
    if (headerRenderer == null) {
      val tableHeader = table.tableHeader
      headerRenderer = tableHeader.defaultRenderer
    }
    val headerValue = column.headerValue
    val headerComp = headerRenderer!!.getTableCellRendererComponent(table, headerValue, false,
                                                                    false, 0, col)
    // Adds 10 pixels, scaled for the screen's DPI, as padding past the header's preferred width;
    // for example, a 40-pixel header gives 50 at 100% scaling.
    return headerComp.preferredSize.width + JBUIScale.scale(10)
  }

  private fun customizeTableUI() {
    with(table.emptyText) {
      text = "No interpreters for ZTools upgrade"
    }
    table.selectionMode = ListSelectionModel.SINGLE_SELECTION
    // The first column holds the checkbox, sized to fit its header
    val updateColumn = table.columnModel.getColumn(0)
    val width = getHeaderColumnWidth(table, 0)
    updateColumn.preferredWidth = width
    // Capping the maximum width as well keeps the checkbox column from growing when the table
    // widens.
    updateColumn.maxWidth = width
    updateColumn.cellRenderer = BooleanTableCellRenderer()
    updateColumn.cellEditor = BooleanTableCellEditor()
  }

  init {
    customizeTableUI()
    setViewportView(table)
  }

  fun getComponent(): JPanel {
    return ToolbarDecorator.createDecorator(table).createPanel()
  }
}
