/*
 * Creates the output table over the panel's outputModel and its column model, then attaches a
 * filter header, column width fitting, the panel's popup menu and cell preview.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import com.jetbrains.bigdatatools.common.table.extension.TableCellPreview
import com.jetbrains.bigdatatools.common.table.extension.TableFirstRowAdded
import com.jetbrains.bigdatatools.common.table.filters.TableFilterHeader
import com.jetbrains.bigdatatools.common.table.renderers.DateRenderer
import javax.swing.BorderFactory

internal class KafkaConsumerPanelOutputTableDelegate(private val kafkaPanel: KafkaConsumerPanel) : () -> MaterialTable {
  override fun invoke(): MaterialTable {
    val table = MaterialTable(kafkaPanel.outputModel, kafkaPanel.outputModel.columnModel)
    table.tableHeader.border = BorderFactory.createEmptyBorder()

    // Columns are matched by header text, and only a column headed "timestamp" gets a
    // DateRenderer.
    kafkaPanel.outputModel.columnModel.columns.asIterator().forEach {
      if (it.headerValue == "timestamp")
        it.cellRenderer = DateRenderer()
    }

    TableFilterHeader(table)
    // Widths are fitted now and again from the TableFirstRowAdded callback, so sizing can reflect
    // the first real row.
    MaterialTableUtils.fitColumnsWidth(table)
    TableFirstRowAdded(table) {
      MaterialTableUtils.fitColumnsWidth(table)
    }

    kafkaPanel.setupTablePopupMenu(table)
    // Cell preview is limited to the columns named key and value.
    TableCellPreview.installOn(table, listOf("key", "value"))

    return table
  }
}
