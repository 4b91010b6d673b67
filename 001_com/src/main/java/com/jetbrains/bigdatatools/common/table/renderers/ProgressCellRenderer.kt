/*
 * Progress renderer that reads each row's limit from the model column named limitName and converts
 * it with convertValue.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import com.jetbrains.bigdatatools.common.table.DecoratableDataTableModel

class ProgressCellRenderer(private val limitName: String, private val model: DecoratableDataTableModel) : AbstractProgressCellRenderer() {
  override fun currentLimit(row: Int): Int = convertValue(model.getValueByColumnName(limitName, row))
}
