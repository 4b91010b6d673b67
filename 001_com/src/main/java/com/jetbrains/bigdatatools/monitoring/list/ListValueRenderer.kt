/*
 * Chooses a renderer for each row of a name/value table. The init block stores a renderer for each
 * property whose field annotations yield one from DataRenderingUtil, keyed by property name. Each
 * cell is drawn by the renderer matching its row's column-0 name, falling back to the shared
 * default.
 */
package com.jetbrains.bigdatatools.monitoring.list

import com.jetbrains.bigdatatools.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.table.renderers.DataRenderingUtil
import java.awt.Component
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.TableCellRenderer
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.javaField

class ListValueRenderer<T : RemoteInfo>(renderableColumns: List<KProperty1<T, *>>) : TableCellRenderer {
  private val rowRenderers: HashMap<String, TableCellRenderer> = HashMap()
  override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean,
                                             row: Int, column: Int): Component {
    // The lookup key is the row's column-0 value, compared with property names.
    val columnName = table.getValueAt(row, 0)
    val renderer = rowRenderers[columnName] ?: defaultRenderer
    return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
  }

  init {
    for (field in renderableColumns) {

      // Properties without a backing Java field, or without a renderer for their annotations, are
      // skipped.
      val rc = DataRenderingUtil.getRenderer(field.javaField?.annotations ?: continue) ?: continue
      if (rc is DefaultTableCellRenderer) {
        rc.horizontalAlignment = DefaultTableCellRenderer.LEFT
      }
      rowRenderers[field.name] = rc
    }
  }

  companion object {
    /**
     * This single instance is shared by every ListValueRenderer, so changes to it affect all of
     * them.
     */
    val defaultRenderer: DefaultTableCellRenderer = DefaultTableCellRenderer()
  }
}
