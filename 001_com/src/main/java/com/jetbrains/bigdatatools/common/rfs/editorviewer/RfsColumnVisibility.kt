/*
 * Builds the toolbar menu that shows and hides the folder viewer's metadata columns. Each column
 * gets a toggle whose state lives in RfsFileViewerSettings per driver and column id. Changing a
 * toggle stores the choice and then adds or removes the matching view column, while the table
 * model keeps every column.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareToggleAction
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.table.TableColumn

/**
 * The toolbar menu of the folder viewer that shows and hides the metadata columns.
 */
object RfsColumnVisibility {
  fun scrollBarSetup(driver: Driver, treeTable: RfsTreeTable) {
    treeTable.table.autoscrolls = true
  }

  fun createAction(driver: Driver, treeTable: RfsTreeTable): AnAction {
    val model = treeTable.model.model as? RfsTreeTableModel
    val group = DefaultActionGroup(MessagesBundle.message("file.viewer.columns"), true)
    group.templatePresentation.icon = AllIcons.Actions.Show
    // When the model is not an RfsTreeTableModel the group stays empty.
    val columns = model?.columns?.filterIsInstance<RfsTableColumn<*>>() ?: emptyList()
    columns.forEach { column ->
      group.add(object : DumbAwareToggleAction(column.name) {
        override fun isSelected(e: AnActionEvent): Boolean = RfsFileViewerSettings.instance.isColumnVisible(driver, column.id)

        override fun setSelected(e: AnActionEvent, state: Boolean) {
          RfsFileViewerSettings.instance.setColumnVisible(driver, column.id, state)
          val columnModel = treeTable.table.columnModel
          // View columns are found by header text, so with duplicate names the first match is the
          // one acted on.
          val shown = (0 until columnModel.columnCount).map { columnModel.getColumn(it) }.firstOrNull { it.headerValue == column.name }
          if (!state && shown != null) {
            columnModel.removeColumn(shown)
          }
          else if (state && shown == null) {
            // addColumn appends, so a column shown again moves to the right end; it points back at
            // the column's own index in the model.
            val modelIndex = model?.columns?.indexOf(column) ?: return
            columnModel.addColumn(TableColumn(modelIndex).apply { headerValue = column.name })
          }
        }

        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
      })
    }
    return group
  }
}
