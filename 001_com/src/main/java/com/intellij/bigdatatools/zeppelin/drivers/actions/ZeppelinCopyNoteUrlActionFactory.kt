/*
 * Adds one action to each pane that copies the selected Zeppelin note's URL to the clipboard.
 * update shows the action for a single Zeppelin item that is not a folder. actionPerformed records
 * a usage statistic and then puts the URL from getNoteUrl on the clipboard.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.fileinfo.ZeppelinFileInfo
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import java.awt.datatransfer.StringSelection

class ZeppelinCopyNoteUrlActionFactory : RfsProjectPaneActionFactory() {
  private class CopyFilePathAction(pane: RfsPaneActionsOwner) : ZeppelinPaneAction(pane, ZepMessagesBundle.message("action.copy.link.title")) {
    override fun getGroupId(): String = "FILE_OPS"

    override fun actionPerformed(e: AnActionEvent) {
      // If the selected file info is absent or is not a ZeppelinFileInfo, the action does nothing.
      val fileInfo = getSelectedFileInfo() as? ZeppelinFileInfo ?: return
      RfsConnectionUsageCollector.collectCopyFilePathAction(fileInfo)
      // StringSelection wraps the URL as plain text for the clipboard.
      CopyPasteManager.getInstance().setContents(StringSelection(fileInfo.getNoteUrl()))
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isVisible = isZeppelin() && !isFolder() && isSingleDriverSelect()

      // The action is enabled only when file info is available for the selection, so
      // actionPerformed normally finds it.
      e.presentation.isEnabled = e.presentation.isVisible && getSelectedFileInfo() != null
    }
  }

  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(CopyFilePathAction(pane))
  }
}
