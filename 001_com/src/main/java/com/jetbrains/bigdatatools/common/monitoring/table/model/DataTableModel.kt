/*
 * Adapts an ObjectDataModel to a Swing table model. It listens to the data model, copies its
 * entries into a row snapshot on the EDT, fires a full table change, and then calls its own
 * TableEventListeners. Replacing dataModel moves the listener to the new model and refreshes at
 * once.
 */
package com.jetbrains.bigdatatools.common.monitoring.table.model

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.table.TableEventListener
import javax.swing.SwingUtilities
import javax.swing.table.AbstractTableModel

/**
 * Rows are the entries of a data model, columns its renderable properties. Model changes reach the table on the EDT.
 */
class DataTableModel<T : RemoteInfo>(dataModel: ObjectDataModel<T>?,
                                     val columnModel: DataTableColumnModel<T>) : AbstractTableModel(), DataModelListener, Disposable {
  /**
   * The list is replaced by a new one on each add or remove, so a listener added during a
   * notification does not disturb the running forEach.
   */
  private var listeners: List<TableEventListener> = listOf()

  @Volatile
  private var rows: List<T> = emptyList()

  var dataModel: ObjectDataModel<T>? = null
    set(value) {
      field?.removeListener(this)
      field = value
      value?.addListener(this)
      // A data model that already holds an error shows it right away; setting null empties the
      // rows through onChanged.
      if (value?.error != null) onError(value.error!!.msg, value.error!!.e) else onChanged()
    }

  init {
    this.dataModel = dataModel
  }

  fun addListener(listener: TableEventListener) {
    listeners = listeners + listener
  }

  fun removeListener(listener: TableEventListener) {
    listeners = listeners - listener
  }

  fun hasListenerOfClass(clazz: Class<*>): Boolean = listeners.any { clazz.isInstance(it) }

  fun getInfoAt(row: Int): T? = rows.getOrNull(row)

  override fun onChanged() = onEdt {
    rows = dataModel?.entries ?: emptyList()
    fireTableDataChanged()
    listeners.forEach { it.onChanged() }
  }

  override fun onError(msg: String, e: Throwable?) = onEdt {
    // The rows are cleared on error, so the table stays empty while the error text shows.
    rows = emptyList()
    fireTableDataChanged()
    listeners.forEach { it.onError(msg, e) }
  }

  override fun getRowCount(): Int = rows.size

  override fun getColumnCount(): Int = columnModel.allColumns.size

  override fun getColumnName(column: Int): String = columnModel.allColumns[column].name

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? = rows.getOrNull(rowIndex)?.let { columnModel.allColumns[columnIndex].get(it) }

  override fun dispose() {
    dataModel?.removeListener(this)
  }

  private fun onEdt(body: () -> Unit) {
    if (SwingUtilities.isEventDispatchThread()) body() else SwingUtilities.invokeLater(body)
  }
}
