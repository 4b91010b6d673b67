/*
 * Adds a pane action that opens the interpreter settings dialog for the selected Zeppelin
 * connection. actionPerformed resolves the driver, the project and the settings manager for the
 * driver's config id, and it quietly does nothing if any of them is missing. update decides when
 * the action shows.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.components.service.ZeppelinInterpreterSettingsManager
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.interpreter.InterpreterSettingsDialog
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory

class ZeppelinInterpretersSettingsActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(ShowInterpreterSettingsAction(pane))
  }

  private class ShowInterpreterSettingsAction(pane: RfsPaneActionsOwner) :
    ZeppelinPaneAction(pane, ZepMessagesBundle.message("action.show.interpreter.settings")) {
    override fun actionPerformed(e: AnActionEvent) {
      val driver = getSelectedDriver() as? ZeppelinDriver ?: return
      val project = e.project ?: return
      // The manager is looked up per project and per connection id, so each Zeppelin connection
      // gets its own interpreter settings.
      val interpreterManager = ZeppelinInterpreterSettingsManager.getInstance(project, driver.config.id) ?: return

      InterpreterSettingsDialog.showDialog(interpreterManager)
    }

    /**
     * Puts the action in the same group as the other Zeppelin-only actions.
     */
    override fun getGroupId(): String = "ZEPPELIN_ACTION"

    override fun update(e: AnActionEvent) {
      // The action shows only when a single Zeppelin mount is selected, and it is enabled once
      // that mount has loaded.
      e.presentation.isVisible = isZeppelin() && isMount() && isSingleDriverSelect()
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
    }
  }
}
