/*
 * Presents a data frame as a read-only Swing table model. Row and column counts come straight from
 * the frame, and each cell is looked up by column first, then by row.
 */
package com.jetbrains.bigdatatools.common.table.models

import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.table.AbstractTableModel

class DataFrameTableModel(val dataFrame: DataFrame) : AbstractTableModel() {
  override fun getRowCount(): Int = dataFrame.rowsCount

  override fun getColumnCount(): Int = dataFrame.columnsCount

  override fun getColumnName(column: Int): String = dataFrame[column].name

  override fun getColumnClass(columnIndex: Int): Class<*> {
    val column = dataFrame[columnIndex]
    // The column class is taken from the first row's value. An empty column or a null first value
    // gives Any, so the table uses its generic sorter and renderer for that column.
    return if (column.size == 0) Any::class.java else column[0]?.javaClass ?: Any::class.java
  }

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? = dataFrame[columnIndex][rowIndex]

  override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = false
}
