/*
 * Shows the chart view of a database data grid by calling ShowEditMaximizedAction.getView with the
 * grid from the action context. The action is shown only when a grid is present and the
 * "database.grid.show.chart.tab" registry flag is on. Its update runs on a background thread.
 */
package com.jetbrains.bigdatatools.common.editor.decorator.actions

import com.intellij.database.DatabaseDataKeys
import com.intellij.database.actions.ShowEditMaximizedAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.registry.Registry

class ShowChartAction : DumbAwareAction() {

   override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
   }

   override fun update(e: AnActionEvent) {
      // Enablement and visibility are set together, so without a grid or with the flag off the
      // action is hidden rather than greyed out.
      e.presentation.setEnabledAndVisible(e.getData(DatabaseDataKeys.DATA_GRID_KEY) != null && Registry.`is`("database.grid.show.chart.tab"))
   }

   override fun actionPerformed(e: AnActionEvent) {
      // The grid is looked up again because context data may have changed since update; without a
      // grid the action does nothing.
      val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return
      ShowEditMaximizedAction.getView(grid, e)
   }
}
