/*
 * Gives the progress renderer each row's limit by reading the model column named limitName for
 * that row and passing it through convertValue.
 */
package com.jetbrains.bigdatatools.table.renderers

import com.jetbrains.bigdatatools.common.table.DecoratableDataTableModel

class ProgressCellRenderer(private val limitName: String, private val model: DecoratableDataTableModel) : AbstractProgressCellRenderer() {
  override fun currentLimit(row: Int) = convertValue(model.getValueByColumnName(limitName, row))
}
