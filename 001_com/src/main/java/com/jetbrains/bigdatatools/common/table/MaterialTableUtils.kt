/*
 * Configures tables for display. It fits column widths to the header and sampled cell content, and
 * sorts data frame numeric columns with their own comparator. It installs renderers that
 * right-align numbers and show nulls, and derives readable column names from an annotation or a
 * camelCase property name. Widths come from prepareRenderer, so they follow the renderers already
 * installed.
 */
package com.jetbrains.bigdatatools.common.table

import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.table.models.DataFrameTableModel
import com.jetbrains.bigdatatools.common.table.renderers.MaterialTableCellRenderer
import java.awt.Component
import java.util.Locale
import javax.swing.JTable
import javax.swing.SwingConstants
import javax.swing.table.TableModel
import javax.swing.table.TableRowSorter
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.javaField

object MaterialTableUtils {
  /**
   * Only the first 1000 rows are measured for a column's width.
   */
  private const val MAX_SAMPLED_ROWS = 1000
  private const val CELL_PADDING = 16
  private const val MAX_COLUMN_WIDTH = 600

  fun fitColumnsWidth(table: JTable, strategy: ColumnWidthFittingStrategy = ColumnWidthFittingStrategy.PERCENTILE_BASED) {
    for (i in 0 until table.columnCount) {
      val width = getColumnWidth(table, i, strategy)
      val column = table.columnModel.getColumn(i)
      column.preferredWidth = width
      column.width = width
    }
  }

  /**
   * The width that fits the header and the sampled cells: the widest cell, or the 90th percentile
   * of cell widths.
   */
  fun getColumnWidth(table: JTable, columnIndex: Int, strategy: ColumnWidthFittingStrategy): Int {
    val column = table.columnModel.getColumn(columnIndex)
    val headerRenderer = column.headerRenderer ?: table.tableHeader?.defaultRenderer
    // Row -1 stands for the header; with neither a column nor a table header renderer the header
    // width is 0.
    val headerWidth = headerRenderer?.getTableCellRendererComponent(table, column.headerValue, false, false, -1, columnIndex)
                        ?.preferredSize?.width ?: 0
    val rows = minOf(table.rowCount, MAX_SAMPLED_ROWS)
    val widths = IntArray(rows) { row ->
      val component: Component = table.prepareRenderer(table.getCellRenderer(row, columnIndex), row, columnIndex)
      component.preferredSize.width
    }
    widths.sort()
    // The percentile index is (n - 1) * 9 / 10 into the sorted widths; e.g. 5 rows give index 3,
    // the second widest.
    val cellsWidth = when {
      widths.isEmpty() -> 0
      strategy == ColumnWidthFittingStrategy.MAX_WIDTH_BASED -> widths.last()
      else -> widths[((widths.size - 1) * 9) / 10]
    }
    // For example, header 80 and cells 120 give 136, and the result never exceeds 600.
    return minOf(maxOf(headerWidth, cellsWidth) + CELL_PADDING, MAX_COLUMN_WIDTH)
  }

  /**
   * Sorting by header click; data frame columns sort by their own comparators, so numbers sort as
   * numbers and nulls keep their column's order.
   */
  fun setupSorters(table: JTable) {
    val model = table.model
    val sorter = TableRowSorter<TableModel>(model)
    if (model is DataFrameTableModel) {
      for (i in 0 until model.columnCount) {
        val column = model.dataFrame[i]
        if (column.isNumerical()) {
          // compareValues puts a null, or a value that is not Comparable, before any other;
          // non-numeric columns keep the sorter's default comparator.
          sorter.setComparator(i, Comparator<Any?> { a, b -> compareValues(a as? Comparable<Any>, b as? Comparable<Any>) })
        }
      }
    }
    table.rowSorter = sorter
  }

  /**
   * Numbers are right aligned; null cells show as "null".
   */
  fun setupRenderers(table: JTable) {
    // Only tables with a DataFrameTableModel get these renderers; others are left unchanged.
    val model = table.model as? DataFrameTableModel ?: return
    for (i in 0 until table.columnModel.columnCount) {
      val tableColumn = table.columnModel.getColumn(i)
      // The model index keeps the right data frame column after columns are moved in the view.
      val column = model.dataFrame[tableColumn.modelIndex]
      tableColumn.cellRenderer = DataFrameCellRenderer(column)
    }
  }

  fun getColumnName(property: KProperty1<*, *>): String {
    // The annotation is named in full because Column here means the data frame column type; a
    // property without a backing field falls back to the converted name.
    val annotation = property.javaField?.getAnnotation(com.jetbrains.bigdatatools.common.table.Column::class.java)
    return annotation?.name ?: camelCaseToReadableString(property.name)
  }

  /**
   * "submissionTime" gives "Submission time".
   */
  fun camelCaseToReadableString(value: String): String {
    // Splits before an uppercase letter that follows a lowercase letter or digit, and on
    // underscores: "MAX_VALUE" gives "Max value", "http2Server" gives "Http2 server".
    val words = value.split(Regex("(?<=[a-z0-9])(?=[A-Z])|_+")).filter { it.isNotEmpty() }.map { it.lowercase(Locale.ROOT) }
    val text = words.joinToString(" ")
    return text.replaceFirstChar { it.titlecase(Locale.ROOT) }
  }

  private class DataFrameCellRenderer(private val column: Column<*>) : MaterialTableCellRenderer() {
    init {
      horizontalAlignment = if (column.isNumerical()) SwingConstants.RIGHT else SwingConstants.LEFT
    }

    override fun getTableCellRendererComponent(table: JTable?, value: Any?, isSelected: Boolean, hasFocus: Boolean,
                                               row: Int, column: Int): Component {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
      // Null flags are indexed by model row, so a sorted view needs the conversion; rows outside
      // the column's size keep the rendered text.
      val modelRow = table?.convertRowIndexToModel(row) ?: row
      if (modelRow in 0 until this.column.size && this.column.isNull(modelRow)) {
        text = "null"
      }
      return this
    }
  }
}
