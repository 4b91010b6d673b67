/*
 * Uploads the edited text of a remote file back through its driver after the user confirms. On
 * confirmation, it makes the decorator's file take that text as its stored content and refreshes
 * the decorator's panel. saveToServer first saves the document and restores the file's line
 * separators. It then encodes the text to bytes and starts an upload task from those bytes,
 * handing onSuccess to that task as its trailing lambda. The action is enabled only while the
 * decorator reports changes.
 */
package com.jetbrains.bigdatatools.common.editor.decorator.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.editor.decorator.ProjectDocumentDriverPath
import com.jetbrains.bigdatatools.common.editor.decorator.RemoteEditableFileEditorDecorator
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsUserConfirmatory
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.ByteArrayInputStream

class UploadAction(private val decorator: RemoteEditableFileEditorDecorator) : DumbAwareAction(MessagesBundle.message("rfs.editor.upload.title"), null,
                                                                                               AllIcons.Actions.MenuSaveall), RightAlignedToolbarAction {
  /**
   * Borrows whatever shortcuts the active keymap binds to SaveAll, so those keys also trigger this
   * action; if none are bound, the set is empty.
   */
  init {
    val shortcuts = KeymapManager.getInstance().activeKeymap.getShortcuts("SaveAll")
    shortcutSet = CustomShortcutSet(*shortcuts)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Returns without prompting when the decorator cannot supply project, document, driver and
    // path for this event.
    val data = decorator.getProjectDocumentDriverPath(e) ?: return
    // The dialog message names the file, and the title joins the driver's externalId with "
    // upload".
    val yes = RfsUserConfirmatory.askCanContinue(data.project, MessagesBundle.message("rfs.editor.upload.dialog.message", data.path.name),
                                                 data.driver.externalId + " upload")
    if (!yes) return
    saveToServer(data) {
      // The lambda may be called off the UI thread, so the stored-text update and panel refresh
      // are run on the EDT, waiting for them.
      invokeAndWaitIfNeeded {
        decorator.file.updatedStored(data.document.text)
        decorator.updatePanel()
      }
    }
  }

  companion object {
    fun saveToServer(data: ProjectDocumentDriverPath, runInBackground: Boolean = true, onSuccess: () -> Unit) {
      // Writes pending document edits to the file before reading the text that gets uploaded.
      FileDocumentManager.getInstance().saveDocument(data.document)
      // The document keeps only "\n"; the file's own line separator goes back to the server.
      val text = data.document.text.replace("\n", FileDocumentManager.getInstance().let { it.getLineSeparator(it.getFile(data.document), data.project) })
      // Kotlin encodes as UTF-8 here. For example, "a\nb" with a "\r\n" separator becomes
      // "a\r\nb", 4 bytes, and that count is passed as the stream length.
      val bytes = text.toByteArray()
      RfsCopyPasteManager.runUploadBytesToFileTask(data.project, ByteArrayInputStream(bytes),
                                                       bytes.size, data.driver, data.path, runInBackground) {
        onSuccess()
      }
    }
  }

  /**
   * update runs on a background thread, reading only decorator.changed.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.isEnabled = decorator.changed
  }
}
