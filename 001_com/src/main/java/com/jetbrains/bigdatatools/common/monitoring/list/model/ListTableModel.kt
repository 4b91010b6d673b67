/*
 * Presents a FieldsDataModel as a two-column Swing table of name/value rows, optionally limited to
 * the names a ColumnVisibilitySettings marks visible. The model registers itself as a listener on
 * both the current data model and the visibility settings. Any data change, error or model swap
 * fires a full table refresh, and the event is then forwarded to this model's own
 * ListEventListeners. dispose detaches both registrations.
 */
package com.jetbrains.bigdatatools.common.monitoring.list.model

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.common.monitoring.data.model.FieldsDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.monitoring.list.ListEventListener
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.settings.minusAssign
import com.jetbrains.bigdatatools.common.settings.plusAssign
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.table.AbstractTableModel
import javax.swing.table.DefaultTableColumnModel
import javax.swing.table.TableColumn
import javax.swing.table.TableColumnModel
import kotlin.reflect.KProperty1

class ListTableModel<T>(private var data: FieldsDataModel,
                        private val columnsSettings: ColumnVisibilitySettings?,
                        val renderableColumns: List<KProperty1<T, *>>?) :
  AbstractTableModel(),
  Disposable,
  DataModelListener where T : RemoteInfo {


  /**
   * Each add or remove builds a new list, so the forEach loops iterate a snapshot; adding the same
   * listener twice makes it fire twice.
   */
  private var listeners: List<ListEventListener> = listOf()

  val columnModel: TableColumnModel = DefaultTableColumnModel()

  val dataModel: FieldsDataModel
    get() = data

  val size: Int
    get() = data.size

  init {
    columnsSettings?.onColumnVisibilityChanged += this::onColumnVisibilityChanged
    columnModel.addColumn(TableColumn(0).apply { headerValue = MessagesBundle.message("list.column.name") })
    columnModel.addColumn(TableColumn(1).apply { headerValue = MessagesBundle.message("list.column.value") })

    // Nothing is registered yet, so the removal in setDataModel has nothing to undo; this attaches
    // the listener once and fires the first refresh.
    setDataModel(data)
  }

  private fun onColumnVisibilityChanged(column: String, visible: Boolean) {
    fireTableDataChanged()
  }

  fun setDataModel(data: FieldsDataModel) {
    // Detaching before swapping keeps the old model from triggering refreshes on this table.
    this.data.removeListener(this)
    this.data = data

    this.data.addListener(this)
    onChanged()
  }

  fun addListener(listener: ListEventListener) {
    listeners += listener
  }

  fun removeListener(listener: ListEventListener) {
    listeners -= listener
  }

  override fun onError(msg: String, e: Throwable?) {
    fireTableDataChanged()
    listeners.forEach { it.onError(msg, e) }
  }

  override fun onChanged() {
    fireTableDataChanged()
    listeners.forEach { it.onChanged() }
  }

  override fun getRowCount(): Int {
    // With settings present, the row count is the number of visible names, whatever the data size:
    // 3 visible names over 10 fields give 3 rows.
    columnsSettings?.visibleColumns?.let {
      return it.size
    }
    return data.size
  }

  override fun getColumnCount() = 2

  override fun getColumnName(column: Int): String {
    return columnModel.getColumn(column).headerValue as String
  }

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? {
    if (columnsSettings == null) {
      // Without settings, rows map by index to data.data pairs; a missing list or an out-of-range
      // row yields null.
      return if (columnIndex == 0) data.data?.getOrNull(rowIndex)?.first else data.data?.getOrNull(rowIndex)?.second
    } else {
      val visibleColumns = columnsSettings.visibleColumns
      // Column 0 shows the visible name itself, and column 1 looks that name up in the data model.
      return if (columnIndex == 0) visibleColumns[rowIndex] else data[visibleColumns[rowIndex]]
    }
  }

  override fun dispose() {
    data.removeListener(this)
    columnsSettings?.onColumnVisibilityChanged -= this::onColumnVisibilityChanged
  }
}
