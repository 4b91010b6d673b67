/*
 * Discards local edits to a remote file by putting the decorator file's stored original text back
 * into its document. The replacement runs as a single named command inside a write action, so it
 * can be undone as one step. Like the diff action, it is enabled only while the decorator reports
 * changes, and its update runs on a background thread.
 */
package com.jetbrains.bigdatatools.common.editor.decorator.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.bigdatatools.common.editor.decorator.RemoteEditableFileEditorDecorator
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class RevertAction(private val decorator: RemoteEditableFileEditorDecorator) : DumbAwareAction(MessagesBundle.message("rfs.editor.revert.title"), null, AllIcons.Actions.Rollback), RightAlignedToolbarAction {

   /**
    * The original text is read before the command starts; if the decorator file has no document,
    * nothing happens.
    */
   override fun actionPerformed(e: AnActionEvent) {
      val originContent = decorator.file.originalText
      val document = FileDocumentManager.getInstance().getDocument(decorator.file) ?: return
      CommandProcessor.getInstance().executeCommand(decorator.textEditor.editor.project,
                                                    Runnable {
                                                       runWriteAction {
                                                          // The first save writes any pending edits to disk
                                                          // before the content is replaced. The second save
                                                          // persists the reverted text, so the file on disk
                                                          // matches the original afterwards.
                                                          FileDocumentManager.getInstance().saveDocument(document)
                                                          // Documents accept only "\n" line breaks, so text
                                                          // with "\r\n" or "\r" separators is normalised
                                                          // first.
                                                          document.setText(StringUtil.convertLineSeparators(originContent))
                                                          FileDocumentManager.getInstance().saveDocument(document)
                                                       }
                                                    },
                                                    MessagesBundle.message("remote.edit.revert.edited.remote.file"),
                                                    DocCommandGroupId.noneGroupId(document),
                                                    document)

   }

   override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
   }

   override fun update(e: AnActionEvent) {
      super.update(e)
      e.presentation.isEnabled = decorator.changed
   }
}
