/*
 * Focuses the selected EMR item in the EMR tool window from the project pane. update, run on a
 * background thread, shows the action only when a single driver is selected and the item is an
 * EmrFileInfo, and enables it only once loaded; actionPerformed then resolves the driver's EMR
 * controller and focuses the item by connection id and path name.
 */
package org.com.jetbrains.bigdatatools.aws.emr.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsProjectPaneActionBase
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.com.jetbrains.bigdatatools.aws.emr.rfs.EmrFileInfo
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.EmrToolWindowController

/**
 * Action that focuses the selected EMR item in the EMR tool window
 */
class EmrViewAction : RfsProjectPaneActionBase(@Suppress("DialogTitleCapitalization")
                                               MessagesBundle.message("rfs.action.preview"),
                                               MessagesBundle.message("rfs.action.preview.descr"),
                                               RfsIcons.VIEW_ACTION_ICON) {
  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val fileInfo = selectedFileInfo ?: return
      // With no selected file or no MonitoringDriver the action does nothing, and a controller of
      // another type also turns the call into a no-op.
      val driver = selectedDriver as? MonitoringDriver ?: return
      val controller = driver.getController(project) as? EmrToolWindowController

      controller?.focusOn(driver.connectionData.innerId, fileInfo.path.name)
    }
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val isVisible = isSingleDriverSelect && selectedFileInfo is EmrFileInfo
      e.presentation.isVisible = isVisible
      e.presentation.isEnabled = isVisible && isLoaded
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
