/*
 * Builds the visible table columns from a list of properties and rebuilds them whenever the column
 * visibility settings change. The settings listener is registered on creation and removed only in
 * dispose, so the model must be disposed to stop following the settings.
 */
package com.jetbrains.bigdatatools.common.monitoring.table.model

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.settings.minusAssign
import com.jetbrains.bigdatatools.common.settings.plusAssign
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import com.jetbrains.bigdatatools.common.table.renderers.DataRenderingUtil
import javax.swing.table.DefaultTableColumnModel
import javax.swing.table.TableColumn
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.javaField

/**
 * One table column per renderable property (model index = index in allColumns); only the columns the settings keep
 * visible are shown, in the order of allColumns.
 */
class DataTableColumnModel<T : RemoteInfo>(renderableColumns: List<KProperty1<T, *>>,
                                           private val settings: ColumnVisibilitySettings?)
  : DefaultTableColumnModel(), Disposable {
  val allColumns: List<KProperty1<T, *>> = renderableColumns

  /**
   * Kept in a field so that the same function instance can be removed again in dispose.
   */
  private val visibilityListener: (String, Boolean) -> Unit = { _, _ -> updateColumns() }

  init {
    settings?.onColumnVisibilityChanged += visibilityListener
    updateColumns()
  }

  private fun updateColumns() {
    // Every update removes all columns and adds new TableColumn objects, so widths set before are
    // reset.
    while (columnCount > 0) removeColumn(getColumn(0))
    allColumns.forEachIndexed { index, property ->
      if (settings == null || settings.isVisible(property.name)) {
        // The model index is the position in allColumns: with a, b, c and b hidden, the view shows
        // a and c with model indexes 0 and 2.
        addColumn(TableColumn(index).apply {
          identifier = property.name
          headerValue = MaterialTableUtils.getColumnName(property)
          property.javaField?.annotations?.let { DataRenderingUtil.getRenderer(it) }?.let { cellRenderer = it }
        })
      }
    }
  }

  override fun dispose() {
    settings?.onColumnVisibilityChanged -= visibilityListener
  }
}
