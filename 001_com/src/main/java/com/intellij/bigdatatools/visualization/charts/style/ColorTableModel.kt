/*
 * Backs a palette-editing table with a mutable list of light/dark color pairs, edits that list in
 * place and notifies the table. Even columns return the RGB int and odd columns its hex text.
 * setValueAt accepts an Int, a Color or hex text, and writes columns 0 and 1 to light and columns
 * 2 and 3 to dark. The palette getter returns fresh copies, so later edits do not change a palette
 * already handed out.
 */
package com.intellij.bigdatatools.visualization.charts.style

import javax.swing.table.AbstractTableModel

/**
 * Rows are palette entries; columns are light color, light hex, dark color, dark hex. The color
 * columns hold RGB ints, the hex columns strings such as "#FF0000".
 */
class ColorTableModel(private val rows: MutableList<ChartsJBColor>) : AbstractTableModel() {
  val palette: List<ChartsJBColor>
    get() = rows.map { ChartsJBColor(it.light, it.dark) }

  fun setRows(newRows: List<ChartsJBColor>) {
    rows.clear()
    rows.addAll(newRows)
    fireTableDataChanged()
  }

  fun addRow(color: ChartsJBColor) {
    rows.add(color)
    fireTableRowsInserted(rows.size - 1, rows.size - 1)
  }

  fun removeRow(index: Int) {
    rows.removeAt(index)
    fireTableRowsDeleted(index, index)
  }

  fun getLight(row: Int): Int = rows[row].light

  fun getDark(row: Int): Int = rows[row].dark

  override fun getRowCount(): Int = rows.size

  override fun getColumnCount(): Int = 4

  override fun getColumnClass(columnIndex: Int): Class<*> = if (columnIndex % 2 == 0) Int::class.javaObjectType else String::class.java

  override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = true

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any = when (columnIndex) {
    0 -> rows[rowIndex].light
    1 -> fromColorToHexString(rows[rowIndex].light)
    2 -> rows[rowIndex].dark
    else -> fromColorToHexString(rows[rowIndex].dark)
  }

  override fun setValueAt(aValue: Any?, rowIndex: Int, columnIndex: Int) {
    val value = when (aValue) {
      is Int -> aValue
      is java.awt.Color -> aValue.rgb
      else -> fromHexString(aValue?.toString() ?: return) ?: return
    }
    if (columnIndex < 2) rows[rowIndex].light = value else rows[rowIndex].dark = value
    fireTableRowsUpdated(rowIndex, rowIndex)
  }
}

/**
 * Drops the alpha byte: 0xFF112233 becomes #112233.
 */
fun fromColorToHexString(color: Int): String = "#%06X".format(color and 0xffffff)

/**
 * Sets full alpha on the parsed value, so #112233 becomes 0xFF112233; text that is not hex yields
 * null.
 */
fun fromHexString(text: String): Int? = text.trim().removePrefix("#").toIntOrNull(16)?.let { it or (0xff shl 24) }
