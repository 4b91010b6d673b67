/*
 * Defines the project-pane action that moves one selected remote storage item. The update method
 * decides visibility and enablement from the pane's selection state. The perform method passes the
 * selected item to RfsCopyPasteManager's copy/move dialog, along with a callback that reports the
 * move to RfsConnectionUsageCollector.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.parentPath
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class RfsMoveAction : RfsNameOperatingAction(MessagesBundle.message("rfs.action.move")) {

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      // With no selected item there is nothing to move, so the action returns without doing
      // anything.
      val sourceFileInfo = selectedFileInfo ?: return
      // The item's driver and parent path are passed with a one-element list, because only a
      // single selection is handled.
      RfsCopyPasteManager.copyMoveWithDialog(project,
                                             sourceFileInfo.driver,
                                             sourceFileInfo.parentPath(),
                                             listOf(sourceFileInfo),
                                             true,
                                             null,
                                             {
                                               RfsConnectionUsageCollector.collectMoveAction(sourceFileInfo, true)
                                             })
    }
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      // The action is visible only for a single-driver selection of a file-storage node that is
      // not a mount and whose item supports moving.
      e.presentation.isVisible =
        !isMount && isSingleDriverSelect && isFileStorageNode && selectedFileInfo?.isMoveSupport == true
      // Enabling also requires the pane to be loaded, so an invisible action is never enabled.
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
