package com.jetbrains.bigdatatools.common.monitoring.table.extension

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable

object TableRowAutoselector {
  /**
   * Selects and shows the row of the entry with the given id; false when no row has it.
   */
  fun <T : RemoteInfo> performSelection(table: DataTable<T>, id: String): Boolean {
    for (row in 0 until table.rowCount) {
      if (table.getIdAt(row) == id) {
        table.selectionModel.setSelectionInterval(row, row)
        table.scrollRectToVisible(table.getCellRect(row, 0, true))
        return true
      }
    }
    return false
  }
}
