/*
 * Builds a DataTable over the given model and installs only the extensions named in the set, each
 * independently of the others. The table becomes the disposal parent of the model, so disposing
 * the table also detaches the model from its data model.
 */
package com.jetbrains.bigdatatools.common.monitoring.table

import com.intellij.openapi.util.Disposer
import com.intellij.ui.TableSpeedSearch
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableErrorHandler
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableExtensionType
import com.jetbrains.bigdatatools.common.monitoring.table.model.DataTableModel
import com.jetbrains.bigdatatools.common.table.ColumnWidthFittingStrategy
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import com.jetbrains.bigdatatools.monitoring.table.extension.TableLoadingDecorator
import java.util.EnumSet
import javax.swing.table.TableRowSorter

object DataTableCreator {
  fun <T : RemoteInfo> create(tableModel: DataTableModel<T>, extensions: EnumSet<TableExtensionType>): DataTable<T> {
    val table = DataTable(tableModel)
    Disposer.register(table, tableModel)
    for (extension in extensions) {
      when (extension) {
        TableExtensionType.SPEED_SEARCH -> TableSpeedSearch(table)
        // The row sorter lets view rows differ from model rows, so callers must convert indexes,
        // as DataTable.getIdAt does.
        TableExtensionType.RENDERERS_SETTER -> table.rowSorter = TableRowSorter(tableModel)
        TableExtensionType.ERROR_HANDLER -> TableErrorHandler.installOn(table)
        TableExtensionType.LOADING_INDICATOR -> TableLoadingDecorator.installOn(table)
        // Refits the column widths after every data change the model reports.
        TableExtensionType.COLUMNS_FITTER -> tableModel.addListener(object : TableEventListener {
          override fun onChanged() = MaterialTableUtils.fitColumnsWidth(table, ColumnWidthFittingStrategy.MAX_WIDTH_BASED)
        })
      }
    }
    table.setOneAndHalfRowHeight(true)
    return table
  }
}
