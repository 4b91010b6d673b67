/*
 * Offers a download action for nodes selected in the remote file pane. update works out visibility
 * and enablement from the pane's selection on a background thread. actionPerformed passes the file
 * infos of the selected driver nodes to RfsCopyPasteManager, which picks a target and downloads
 * them.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle

internal class RfsSaveToDiskAction : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.download.text"), icon = AllIcons.Actions.Download) {

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val selectedPaths = pane.selectedDriverNodes
      // The action is shown only if every selected node supports copying. A node with a null
      // fileInfo fails the check, so one such node in the selection hides the action.
      e.presentation.isVisible = selectedPaths.isNotEmpty() &&
                                 isFileStorageNode &&
                                 !isLocalDiver &&
                                 selectedDriverNodes.all { it.fileInfo?.isCopySupport == true }
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      RfsCopyPasteManager.chooseTargetAndDownload(project, selectedDriverNodes.mapNotNull { it.fileInfo })
    }
  }
}
