package com.jetbrains.bigdatatools.common.monitoring.table

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.table.model.DataTableModel
import com.jetbrains.bigdatatools.common.table.MaterialTable

/**
 * A table of the entries of a monitoring data model.
 */
class DataTable<T : RemoteInfo>(val tableModel: DataTableModel<T>) : MaterialTable(tableModel, tableModel.columnModel) {
  init {
    autoCreateColumnsFromModel = false
  }

  /**
   * The id (as the data model gives it) of the entry shown in the given view row.
   */
  fun getIdAt(viewRow: Int): String? {
    if (viewRow < 0 || viewRow >= rowCount) return null
    val info = tableModel.getInfoAt(convertRowIndexToModel(viewRow)) ?: return null
    return tableModel.dataModel?.getId(info)
  }
}
