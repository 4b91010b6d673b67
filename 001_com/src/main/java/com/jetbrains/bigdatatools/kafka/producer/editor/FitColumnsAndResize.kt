/*
 * Fits the material table's column widths and then notifies the resize controller that the
 * component was resized.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import com.jetbrains.bigdatatools.common.table.TableResizeController

internal class FitColumnsAndResize(
  private val table: MaterialTable,
  private val resizeController: TableResizeController,
) : () -> Unit {
  override fun invoke() {
    MaterialTableUtils.fitColumnsWidth(table)
    // This runs after fitting so the controller sees the new column widths.
    resizeController.componentResized()
  }
}
