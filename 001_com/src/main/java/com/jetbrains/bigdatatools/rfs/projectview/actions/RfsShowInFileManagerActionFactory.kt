/*
 * Opens the system file manager at a file selected in a local-driver RFS pane. The action treats
 * the node's external path as a local file path. Directories are opened directly and other files
 * go through RevealFileAction.openFile.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.io.File

class RfsShowInFileManagerActionFactory : RfsProjectPaneActionFactory() {

  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(MyShowInManagerAction(pane))
  }

  private class MyShowInManagerAction(pane: RfsPaneActionsOwner)
    : RfsProjectPaneAction(pane, MessagesBundle.message("rfs.action.showInFileManager")) {

    override fun getGroupId(): String = "FILE_OPS"

    override fun actionPerformed(e: AnActionEvent) {
      val fileInfo = getSelectedFileInfo() ?: return
      val file = File(fileInfo.externalPath)
      // A path missing on disk ends the action silently, before usage is recorded.
      if (!file.exists()) return
      RfsConnectionUsageCollector.collectShowInFileManagerAction(fileInfo)
      if (file.isDirectory) {
        RevealFileAction.openDirectory(file)
      }
      else {
        RevealFileAction.openFile(file)
      }
    }

    override fun update(e: AnActionEvent) {
      // Visible only for a single selection on the local driver, and enabled only once the pane is
      // loaded.
      val isEnabled = isSingleDriverSelect() && isLocalDiver()
      e.presentation.isEnabled = isEnabled && isLoaded()
      e.presentation.isVisible = isEnabled
    }
  }
}
