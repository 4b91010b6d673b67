/*
 * Provides the pane's preview action, which opens the selected file through FileTypeViewerManager.
 * The factory binds Enter and F4 to it on the pane component. The action is visible only for a
 * single selected regular file in a file storage node, and is enabled once that node is loaded.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.rfs.view.FileTypeViewerManager
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

class RfsViewActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    val action = ViewAction(pane, project)
    val shortcutSet = object : ShortcutSet {
      override fun getShortcuts(): Array<KeyboardShortcut> =
        arrayOf(
          KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), null),
          KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), null)
        )
    }
    // Passing pane.component ties Enter and F4 to that component instead of making them global
    // keys.
    action.registerCustomShortcutSet(shortcutSet, pane.component)
    return listOf(action)
  }

  private class ViewAction(pane: RfsPaneActionsOwner, private val project: Project)
    : RfsProjectPaneAction(pane, MessagesBundle.message("rfs.action.preview"),
                           MessagesBundle.message("rfs.action.preview.descr"), RfsIcons.VIEW_ACTION_ICON) {

    override fun getGroupId(): String = "FILE_OPS"

    override fun actionPerformed(e: AnActionEvent) {
      selectedFileInfo?.let {
        val keyEvent = e.inputEvent
        // Only an Enter key event passes false. F4, mouse clicks and menu use all reach the else
        // branch and pass true.
        if (keyEvent is KeyEvent && keyEvent.keyCode == KeyEvent.VK_ENTER) {
          FileTypeViewerManager.getInstance(project).openViewer(it, false)
        }
        else {
          FileTypeViewerManager.getInstance(project).openViewer(it, true)
        }
      }
    }

    override fun update(e: AnActionEvent) {
      val canView = isSingleDriverSelect() && canView(selectedFileInfo)
      e.presentation.isVisible = canView
      e.presentation.isEnabled = canView && isLoaded()
    }

    /**
     * A null info, a directory or a non-storage node each make the action hidden.
     */
    private fun canView(fileInfo: FileInfo?): Boolean {
      return fileInfo != null
             && fileInfo.isFile()
             && isFileStorageNode()
    }
  }
}
