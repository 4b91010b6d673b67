/*
 * Adds an action that opens the dependency settings dialog for the selected Zeppelin driver. It
 * needs a project from the event and a driver that is a ZeppelinDriver; otherwise it returns
 * without doing anything. The action is visible only on a mounted Zeppelin driver with a single
 * selection and Java support available, and it stays disabled until the driver has loaded.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.dependency.ui.DependencySettingsDialog
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.utils.PluginSupport
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory

class ZeppelinShowDependencyActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(ShowDependencyAction(pane))
  }

  private class ShowDependencyAction(pane: RfsPaneActionsOwner) : ZeppelinPaneAction(pane,
                                                                                     ZepMessagesBundle.message(
                                                                                       "action.show.dependencies")) {

    override fun actionPerformed(e: AnActionEvent) {
      // The dialog needs a project; events without one are ignored.
      val project = e.project ?: return
      // A selected driver of any other type ends the action quietly.
      val driver = getSelectedDriver() as? ZeppelinDriver ?: return

      DependencySettingsDialog.showDialog(driver, project)
    }

    override fun update(e: AnActionEvent) {
      // PluginSupport.isJavaSupport gates visibility first, so the action is hidden entirely when
      // Java support is missing, not just disabled.
      e.presentation.isVisible = PluginSupport.isJavaSupport &&
                                 isSingleDriverSelect() &&
                                 isMount() &&
                                 isZeppelin()

      // While the driver is still loading, the action stays visible but cannot be clicked.
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
    }
  }
}
