package com.jetbrains.spark.monitoring.ui.pages

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import javax.swing.table.TableCellRenderer

/**
 * Shows the "status" column of a page's table through the given renderer (an icon per status).
 */
internal fun <T : RemoteInfo> installStatusRenderer(table: DataTable<T>, renderer: TableCellRenderer) {
  val columns = table.columnModel.columns.toList()
  columns.firstOrNull { it.identifier == "status" }?.cellRenderer = renderer
}
