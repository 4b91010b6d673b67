/*
 * Swing table model that also returns a cell value by column name and row.
 */
package com.jetbrains.bigdatatools.table

import javax.swing.table.TableModel

interface DecoratableDataTableModel : TableModel {
  fun getValueByColumnName(name: String, row: Int): Any?
}
