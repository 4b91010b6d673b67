/*
 * Swing table model that can also look up a cell by its column name.
 */
package com.jetbrains.bigdatatools.common.table

import javax.swing.table.TableModel

interface DecoratableDataTableModel: TableModel {
  fun getValueByColumnName(name: String, row: Int): Any?
}
