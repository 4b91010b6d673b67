/*
 * Shows name/value pairs from a ListTableModel as a table where only whole single rows can be
 * selected. Column 0 holds row names and column 1 holds their values. The selection highlight uses
 * the focused table selection background, and no column ever reports itself as selected.
 */
package com.jetbrains.bigdatatools.common.monitoring.list

import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import java.awt.Color
import javax.swing.ListSelectionModel

class DataList<T : RemoteInfo>(model: ListTableModel<T>) : MaterialTable(model, model.columnModel) {
  init {
    selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION
    rowSelectionAllowed = true
    cellSelectionEnabled = false
    columnSelectionAllowed = false

    // Custom renderers are installed only when the model exposes renderableColumns; otherwise both
    // columns keep their default renderers.
    model.renderableColumns?.let { renderableColumns ->
      columnModel.getColumn(0).apply {
        // Maps each property name to its readable form from camelCaseToReadableString, so the raw
        // name stays the key stored in column 0.
        cellRenderer = ListNameRenderer(renderableColumns.associate { it.name to MaterialTableUtils.camelCaseToReadableString(it.name) })
      }
      columnModel.getColumn(1).apply {
        cellRenderer = ListValueRenderer(renderableColumns)
      }
    }
  }

  /**
   * Passing true picks the focused selection colour, so the highlight keeps one look whether or
   * not the table has focus.
   */
  override fun getSelectionRowBackground(): Color = UIUtil.getTableSelectionBackground(true)
  override fun getSelectionRowForeground(): Color = selectionForeground
  override fun isColumnSelected(column: Int): Boolean = false
}
