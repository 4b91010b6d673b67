/*
 * Contributes one pane action that copies the selected file's external path to the clipboard as
 * plain text and records the use for statistics. The action is shown only when the node is a file
 * storage node, exactly one driver is selected and that driver is not a MonitoringDriver. It is
 * enabled only when file info for the selection is available.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.monitoring.rfs.MonitoringDriver
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.awt.datatransfer.StringSelection

class RfsCopyFilePathActionFactory: RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(
      CopyFilePathAction(pane),
    )
  }

  private inner class CopyFilePathAction(pane: RfsPaneActionsOwner) : RfsProjectPaneAction(pane, MessagesBundle.message("rfs.action.copyPathToClipboard")) {
    /**
     * Shares the "FILE_OPS" id, so ProjectPaneActions places it under the same separator as other
     * actions with that id.
     */
    override fun getGroupId(): String = "FILE_OPS"

    override fun actionPerformed(e: AnActionEvent) {
      // Nothing is recorded or copied when no file info is selected.
      val fileInfo = getSelectedFileInfo()?: return
      RfsConnectionUsageCollector.collectCopyFilePathAction(fileInfo)
      CopyPasteManager.getInstance().setContents(StringSelection(fileInfo.externalPath))
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isVisible = isFileStorageNode() && isSingleDriverSelect() &&
                                 getSelectedDriverNode()?.driver !is MonitoringDriver
      // Enabled implies visible, and a hidden action is never enabled.
      e.presentation.isEnabled = e.presentation.isVisible && getSelectedFileInfo() != null
    }
  }
}
