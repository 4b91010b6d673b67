/*
 * Adapts a FieldsDataModel into a two-column Swing table of names and values. The model listens to
 * the data model and, on each change or error, refreshes the table before forwarding the event to
 * its own ListEventListeners. With column settings, rows are the configured column names with
 * values looked up by name; otherwise rows are the data model's pairs.
 */
package com.jetbrains.bigdatatools.monitoring.list.model

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.monitoring.data.model.FieldsDataModel
import com.jetbrains.bigdatatools.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.monitoring.list.ListEventListener
import com.jetbrains.bigdatatools.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.util.MessagesBundle
import javax.swing.table.AbstractTableModel
import javax.swing.table.DefaultTableColumnModel
import javax.swing.table.TableColumn
import javax.swing.table.TableColumnModel
import kotlin.reflect.KProperty1

class ListTableModel<T : RemoteInfo>(private var data: FieldsDataModel,
                                     private val columnsSettings: ColumnVisibilitySettings?,
                                     val renderableColumns: List<KProperty1<T, *>>?) : AbstractTableModel(), Disposable, DataModelListener {
  /**
   * Replaced rather than mutated on add and remove, so a notification loop iterates a snapshot
   * that unsubscribing listeners cannot alter.
   */
  private var listeners: List<ListEventListener> = listOf()

  val columnModel: TableColumnModel = DefaultTableColumnModel()

  val dataModel
    get() = data

  val size: Int
    get() = data.size

  fun addListener(listener: ListEventListener) {
    listeners += listener
  }

  fun removeListener(listener: ListEventListener) {
    listeners -= listener
  }

  /**
   * Both arguments are ignored; any visibility change refreshes every row.
   */
  private fun onColumnVisibilityChanged(c: String, visible: Boolean) {
    fireTableDataChanged()
  }

  /**
   * Detaches from the old model before attaching the new one, then refreshes the view and notifies
   * listeners through onChanged.
   */
  fun setDataModel(data: FieldsDataModel) {
    this.data.removeListener(this)
    this.data = data
    data.addListener(this)
    onChanged()
  }

  override fun onChanged() {
    fireTableDataChanged()
    for (it in listeners)
      it.onChanged()
  }

  override fun onError(msg: String, e: Throwable?) {
    fireTableDataChanged()
    for (it in listeners)
      it.onError(msg, e)
  }

  override fun getRowCount(): Int {
    // With settings, the row count is the number of configured columns, not the data size.
    val settings = columnsSettings ?: return data.size
    return settings.columns.size
  }

  override fun getColumnCount(): Int = 2

  override fun getColumnName(column: Int): String {
    val c = columnModel.getColumn(column)
    return c.headerValue as String
  }


  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? {
    val settings = columnsSettings
    if (settings == null) {
      // getOrNull gives null past the last row, so both cells show null.
      val pair: Pair<String, Any?>? = data.data?.getOrNull(rowIndex)
      return when (columnIndex) {
        0 -> pair?.first
        else -> pair?.second
      }
    }
    // With column settings, each row shows one configured column and its value
    return when (columnIndex) {
      0 -> settings.columns[rowIndex]
      else -> data.get(settings.columns[rowIndex])
    }
  }

  override fun dispose() {
    data.removeListener(this)
    columnsSettings?.onColumnVisibilityChanged -= ::onColumnVisibilityChanged
  }


  /**
   * Runs after the property initializers above, so columnModel exists; setDataModel with the
   * constructor's model performs the initial subscription and refresh.
   */
  init {
    columnsSettings?.onColumnVisibilityChanged += ::onColumnVisibilityChanged

    val nameColumn = TableColumn(0)
    nameColumn.headerValue = MessagesBundle.message("list.column.name")
    columnModel.addColumn(nameColumn)

    val valColumn = TableColumn(1)
    valColumn.headerValue = MessagesBundle.message("list.column.value")
    columnModel.addColumn(valColumn)

    setDataModel(data)
  }
}
