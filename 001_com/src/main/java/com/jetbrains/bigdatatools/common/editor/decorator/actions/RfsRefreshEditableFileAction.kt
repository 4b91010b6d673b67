/*
 * Reloads an editable remote file from its source, replacing the locally cached copy with freshly
 * downloaded content. The decorator supplies the project, document, driver and remote path; the
 * download callback then updates the file's stored state and redraws the decorator's panel.
 */
package com.jetbrains.bigdatatools.common.editor.decorator.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.editor.decorator.RemoteEditableFileEditorDecorator
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class RfsRefreshEditableFileAction(private val decorator: RemoteEditableFileEditorDecorator) : DumbAwareAction(
   MessagesBundle.message("rfs.editor.refresh.title"),
   null,
   AllIcons.Actions.Refresh), RightAlignedToolbarAction {
   override fun actionPerformed(e: AnActionEvent) {
      // If the decorator cannot resolve the project, document, driver and path from the event, the
      // refresh is skipped.
      val data = decorator.getProjectDocumentDriverPath(e) ?: return
      // Unsaved edits are written to disk before the download overwrites the file.
      FileDocumentManager.getInstance().saveDocument(data.document)
      RfsCopyPasteManager.runSyncDownloadFromRemoteToTextFile(data.project, data.driver, data.path, decorator.file) {
         // The callback receives the download result, which updates the file's stored state before
         // the panel is refreshed to match it.
         decorator.file.updatedStored(it)
         decorator.updatePanel()
      }
   }
}
