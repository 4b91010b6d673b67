/*
 * Builds a DataList for a model and ties the model's lifetime to the table. It then installs the
 * requested optional extensions and gives the table a borderless header and a row height one and a
 * half times the normal height. Callers get back a plain MaterialTable. They must dispose that
 * table for the model to be disposed too.
 */
package com.jetbrains.bigdatatools.common.monitoring.list

import com.intellij.openapi.util.Disposer
import com.intellij.ui.TableSpeedSearch
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.list.extension.ListColumnsFitter
import com.jetbrains.bigdatatools.common.monitoring.list.extension.ListErrorHandler
import com.jetbrains.bigdatatools.common.monitoring.list.extension.ListExtensionType
import com.jetbrains.bigdatatools.common.monitoring.list.extension.ListLoadingDecorator
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.table.MaterialTable
import java.util.EnumSet
import javax.swing.BorderFactory

object DataListCreator {
  fun <T : RemoteInfo> create(tableModel: ListTableModel<T>,
                              extensions: EnumSet<ListExtensionType> = EnumSet.noneOf(ListExtensionType::class.java)): MaterialTable {
    val table = DataList(tableModel)
    // Registers the model as a child of the table, so disposing the table also disposes the model.
    Disposer.register(table, tableModel)

    // An EnumSet holds each extension at most once and iterates in enum declaration order, so
    // extensions are installed in that order, not in the order the caller listed them.
    for (it in extensions) {
      when (it) {
        // TableSpeedSearch hooks into the table when it is constructed, so its instance does not
        // need to be kept.
        ListExtensionType.SPEED_SEARCH -> TableSpeedSearch(table)
        ListExtensionType.COLUMNS_FITTER -> ListColumnsFitter.installOn(table, tableModel)
        ListExtensionType.ERROR_HANDLER -> ListErrorHandler.installOn(table, tableModel)
        ListExtensionType.LOADING_INDICATOR -> ListLoadingDecorator.installOn(table, tableModel)
        else -> {
        }
      }
    }
    // Applied after the extensions, so this border setting is the one that remains.
    table.tableHeader.border = BorderFactory.createEmptyBorder()
    table.setOneAndHalfRowHeight(true)

    return table
  }
}
