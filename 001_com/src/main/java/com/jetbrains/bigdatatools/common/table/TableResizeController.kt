package com.jetbrains.bigdatatools.common.table

import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JTable

/**
 * Keeps the table's columns filling the visible width: columns are fitted to their content and
 * the last one takes what is left.
 */
class TableResizeController(private val table: JTable) : ComponentAdapter() {
  init {
    table.addComponentListener(this)
  }

  override fun componentResized(e: ComponentEvent?) = componentResized()

  fun componentResized() {
    val parentWidth = table.parent?.width ?: return
    val columnModel = table.columnModel
    if (columnModel.columnCount == 0) return
    val used = (0 until columnModel.columnCount - 1).sumOf { columnModel.getColumn(it).preferredWidth }
    val last = columnModel.getColumn(columnModel.columnCount - 1)
    val rest = parentWidth - used
    if (rest != last.preferredWidth) {
      last.preferredWidth = rest
    }
  }
}
