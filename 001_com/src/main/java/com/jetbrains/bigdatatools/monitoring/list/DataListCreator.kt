/*
 * Builds a MaterialTable for a ListTableModel by wrapping the model in a DataList. It ties the
 * model's lifetime to the table, then installs each requested extension on both. Finally it clears
 * the header border before returning the table.
 */
package com.jetbrains.bigdatatools.monitoring.list

import com.intellij.openapi.util.Disposer
import com.intellij.ui.TableSpeedSearch
import com.jetbrains.bigdatatools.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.monitoring.list.extension.ListColumnsFitter
import com.jetbrains.bigdatatools.monitoring.list.extension.ListErrorHandler
import com.jetbrains.bigdatatools.monitoring.list.extension.ListExtensionType
import com.jetbrains.bigdatatools.monitoring.list.extension.ListLoadingDecorator
import com.jetbrains.bigdatatools.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.table.MaterialTable
import java.util.EnumSet
import javax.swing.BorderFactory

object DataListCreator {
  fun <T : RemoteInfo> create(tableModel: ListTableModel<T>,
                              extensions: EnumSet<ListExtensionType> = EnumSet.noneOf(ListExtensionType::class.java)): MaterialTable {
    val table = DataList(tableModel)

    // The table is registered as the model's parent, so disposing the table also disposes the
    // model.
    Disposer.register(table, tableModel)

    // With the default empty set, no extension is installed. EnumSet iterates in enum declaration
    // order, so extensions are installed in ListExtensionType order, whatever order the caller
    // built the set in.
    for (extension in extensions) {
      when (extension) {
        ListExtensionType.SPEED_SEARCH -> TableSpeedSearch(table)
        ListExtensionType.COLUMNS_FITTER -> ListColumnsFitter.installOn(table, tableModel)
        ListExtensionType.ERROR_HANDLER -> ListErrorHandler.installOn(table, tableModel)
        ListExtensionType.LOADING_INDICATOR -> ListLoadingDecorator.installOn(table, tableModel)
        else -> {
        }
      }
    }

    // remove extra border from table header
    table.tableHeader.border = BorderFactory.createEmptyBorder()
    return table
  }
}
