/*
 * For each selected pane node it opens a file in the file viewer, or opens any other node in the
 * viewer editor tab. Nodes with no loaded info are skipped. Update shows the action only when
 * drivers are selected and the pane is loaded, and that check runs on a background thread.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsViewerEditorProvider
import com.jetbrains.bigdatatools.common.rfs.view.FileTypeViewerManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle

/**
 * Opens the selected file in a viewer, or the selected folder in the folder viewer. [requestFocus] moves
 * the focus to the opened editor.
 */
abstract class RfsViewActionBase(private val requestFocus: Boolean)
  : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.view.text")) {
  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      for (node in selectedDriverNodes) {
        // A node with no cached info is skipped, so the other selected nodes still open.
        val fileInfo = node.fileInfo ?: continue
        if (fileInfo.isFile) {
          FileTypeViewerManager.getInstance(project).openViewer(fileInfo, requestFocus)
        }
        else {
          // Anything that is not a file, folders included, opens by driver and path rather than by
          // its file info.
          RfsViewerEditorProvider.openViewer(project, node.driver, node.rfsPath, null)
        }
      }
    }
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      e.presentation.isEnabledAndVisible = isNonEmptyDriverSelect && isLoaded
    }
  }

  /**
   * Update runs off the event thread, so the checks inside it must be readable from there.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
