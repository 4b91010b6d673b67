/*
 * Base class for pane actions that read the selection of their RfsPaneActionsOwner. Its helpers
 * return the selected driver node, that node's file info and driver, and test the shape of the
 * selection. It also copies shortcuts from registered actions, asks yes/no questions titled with
 * the action's text, and reports failures as warning notifications.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import javax.swing.Icon

/**
 * An action that a [RfsProjectPaneActionFactory] makes for one pane, reading the pane's selection.
 */
abstract class RfsProjectPaneAction(val pane: RfsPaneActionsOwner,
                                    text: String,
                                    description: String? = null,
                                    icon: Icon? = null) : DumbAwareAction(text, description, icon) {
  /** Actions of one group stand together in the pane's menu; null goes last. */
  open fun getGroupId(): String? = null

  /** Takes the shortcuts of the registered action with this id. */
  fun installShortcutId(actionId: String) {
    // An unknown id leaves the shortcuts as they are.
    ActionManager.getInstance().getAction(actionId)?.let { shortcutSet = it.shortcutSet }
  }

  fun getSelectedDriverNode(): DriverFileRfsTreeNode? = pane.selectedDriverNode

  fun getSelectedFileInfo(): FileInfo? = getSelectedDriverNode()?.fileInfo

  fun getSelectedDriver(): Driver? = getSelectedDriverNode()?.driver

  /**
   * True only when exactly one path is selected and it is a driver node.
   */
  fun isSingleDriverSelect(): Boolean = pane.selectionPaths.size == 1 && pane.selectedDriverNodes.size == 1

  fun isMount(): Boolean = pane.selectedDriverNodes.any { it.isMount }

  /**
   * Loaded file info decides first, then the path's own flag; with nothing selected the result is
   * false.
   */
  fun isFolder(): Boolean = getSelectedFileInfo()?.isDirectory ?: getSelectedDriverNode()?.rfsPath?.isDirectory ?: false

  /**
   * False with nothing selected, and true only when every selected node has its file info loaded.
   */
  fun isLoaded(): Boolean = pane.selectedDriverNodes.isNotEmpty() && pane.selectedDriverNodes.all { it.fileInfo != null }

  fun askConfirmation(project: Project?, message: String): Boolean =
    Messages.showYesNoDialog(project, message, templatePresentation.text ?: "", Messages.getQuestionIcon()) == Messages.YES

  companion object {
    /**
     * By default the message is the title plus " failed", e.g. "Delete" gives "Delete failed".
     */
    fun reportActionFailure(title: String, message: String = "$title failed") {
      RfsNotificationUtils.notifyWarning(message, title)
    }
  }
}
