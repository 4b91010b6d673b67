/*
 * Picks a renderer for each value cell by the name in column 0 of the same row, so every row can
 * render its value differently. Rows without a registered renderer fall back to one shared
 * DefaultTableCellRenderer. The map is built either from property annotations or supplied
 * ready-made.
 */
package com.jetbrains.bigdatatools.common.monitoring.list

import com.jetbrains.bigdatatools.common.table.renderers.DataRenderingUtil
import java.awt.Component
import java.util.HashMap
import javax.swing.JTable
import javax.swing.SwingConstants
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.TableCellRenderer
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.javaField

class ListValueRenderer : TableCellRenderer {
  companion object {
    /**
     * One instance held in the companion object and shared by every ListValueRenderer.
     */
    val defaultRenderer = DefaultTableCellRenderer()
  }

  private val rowRenderers: Map<String, TableCellRenderer>

  constructor(renderableColumns: List<KProperty1<*, *>>) {
    val renderers = HashMap<String, TableCellRenderer>()
    // The field refers to the same map that is filled below, so the entries added later are the
    // ones used for lookup.
    rowRenderers = renderers
    // A property gets no entry when it has no Java field or DataRenderingUtil finds no renderer
    // for its annotations. If two properties share a name, the later one wins.
    renderableColumns.forEach { col ->
      col.javaField?.let { javaField ->
        DataRenderingUtil.getRenderer(javaField.annotations)?.apply {
          (this as? DefaultTableCellRenderer)?.horizontalAlignment = SwingConstants.LEFT
          renderers[col.name] = this
        }
      }
    }
  }

  constructor(rowRenderers: Map<String, TableCellRenderer>) {
    this.rowRenderers = rowRenderers
  }

  override fun getTableCellRendererComponent(table: JTable,
                                             value: Any?,
                                             isSelected: Boolean,
                                             hasFocus: Boolean,
                                             row: Int,
                                             column: Int): Component {
    // The row is identified by its name cell, not by its index, so sorting or reordering rows
    // keeps each value with its own renderer.
    val columnName = table.getValueAt(row, 0)
    val renderer = (columnName as? String)?.let { rowRenderers[it] } ?: defaultRenderer

    return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
  }
}
