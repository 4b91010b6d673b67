/*
 * Remembers the id of the selected row through a selection listener. After each model change, it
 * reselects the row with that id if the current selection no longer shows it.
 */
package com.jetbrains.bigdatatools.common.monitoring.table.extension

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.table.TableEventListener

object TableSelectionPreserver {
  /**
   * Keeps the selected entry (by id) selected when the data reloads; the first load selects initialId.
   */
  fun <T : RemoteInfo> installOn(table: DataTable<T>, initialId: String?) {
    var selectedId: String? = initialId
    table.selectionModel.addListSelectionListener {
      // Clearing the selection keeps the last id, so that entry is selected again after the next
      // reload.
      if (!it.valueIsAdjusting && table.selectedRow != -1) selectedId = table.getIdAt(table.selectedRow)
    }
    table.tableModel.addListener(object : TableEventListener {
      override fun onChanged() {
        val id = selectedId ?: return
        if (table.selectedRow != -1 && table.getIdAt(table.selectedRow) == id) return
        TableRowAutoselector.performSelection(table, id)
      }
    })
  }
}
