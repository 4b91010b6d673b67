/*
 * Provides a move action that moves the single selected entry into its tree parent's folder by
 * reusing the copy-paste support with source removal. The factory binds the action to the "Move"
 * shortcut id before returning it. The action is visible only for a single driver selection on a
 * file storage node that is not a mount. It is enabled only when that node is also loaded.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteSupport
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.util.MessagesBundle

class RfsMoveActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    val moveAction = MyMoveAction(pane, project)
    moveAction.installShortcutId("Move")
    return listOf(moveAction)
  }

  internal class MyMoveAction(pane: RfsPaneActionsOwner,
                              private val project: Project) : RfsNameOperatingAction(pane,
                                                                                    MessagesBundle.message("rfs.action.move")) {
    override fun getGroupId(): String = "FILE_OPS"

    override fun actionPerformed(e: AnActionEvent) {
      val fileInfo = getSelectedFileInfo() ?: return
      // The target is the parent node's file info. If the selected node has no parent, or the
      // parent is not a driver file node, the action does nothing.
      val parentInfo = (getSelectedDriverNode()?.parent as? DriverFileRfsTreeNode)?.fileInfo ?: return
      // removeSource = true makes the paste a move, and the trailing lambda logs the move as
      // successful for statistics.
      RfsCopyPasteSupport.doPaste(getPane(),
                                  project,
                                  parentInfo,
                                  listOf(fileInfo),
                                  "Moving...", true,
                                  removeSource = true) {
        RfsConnectionUsageCollector.collectMoveAction(fileInfo, true)
      }
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isVisible = isFileStorageNode() && !isMount() && isSingleDriverSelect()
      // Enablement is computed from the visibility just set, so an enabled action is always
      // visible.
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
    }
  }
}
