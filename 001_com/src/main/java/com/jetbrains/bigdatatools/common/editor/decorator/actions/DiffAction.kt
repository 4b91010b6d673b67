/*
 * Compares the copy of a remote file as last uploaded with the text currently open in the
 * decorated editor, in the IDE's diff viewer. Both sides come from documents that
 * FileDocumentManager holds for the originals of the cached file and of the editor's file. The
 * action is enabled only while the decorator reports changes, and update runs on a background
 * thread.
 */
package com.jetbrains.bigdatatools.common.editor.decorator.actions

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.DiffManager
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.editor.decorator.RemoteEditableFileEditorDecorator
import com.jetbrains.bigdatatools.common.editor.decorator.originalFile
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.IOException

class DiffAction(private val decorator: RemoteEditableFileEditorDecorator) : DumbAwareAction(MessagesBundle.message("rfs.editor.diff.action.title"), null, AllIcons.Actions.Diff), RightAlignedToolbarAction {

   /**
    * Saves every open document first so that both documents reflect what is on disk, then builds a
    * two-sided diff request titled with the file name. If either original file has no document,
    * the action silently does nothing.
    */
   override fun actionPerformed(e: AnActionEvent) {
      try {
         FileDocumentManager.getInstance().saveAllDocuments()
         val project = decorator.project
         val originFile = decorator.file.cachedFile.originalFile
         val originDocument = FileDocumentManager.getInstance().getDocument(originFile) ?: return
         // Makes the last-uploaded side read-only so that edits in the diff window can only go to
         // the current content.
         originDocument.setReadOnly(true)

         val curFile = decorator.textEditor.file?.originalFile ?: return
         val curDocument = FileDocumentManager.getInstance().getDocument(curFile) ?: return

         val contentFactory = DiffContentFactory.getInstance()

         // The left content is the last uploaded version and the right content is the current one,
         // which matches the two side titles passed to the request below.
         val content1 = contentFactory.create(project, originDocument)
         val content2 = contentFactory.create(project, curDocument)
         val data = SimpleDiffRequest(
            decorator.file.name,
            content1,
            content2,
            MessagesBundle.message("remote.edit.last.uploaded"),
            MessagesBundle.message("remote.edit.current.content")
         )
         DiffManager.getInstance().showDiff(project, data)

      }
      catch (err: IOException) {
         // A failure to read or save is logged rather than shown to the user, and no diff window
         // opens.
         logger.error(err)
      }
   }

   override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
   }

   override fun update(e: AnActionEvent) {
      super.update(e)
      // Only enabled while the decorator's changed flag is set, so the diff is offered only when
      // there is something to compare.
      e.presentation.isEnabled = decorator.changed
   }

   companion object {
      private val logger = Logger.getInstance(this::class.java)
   }
}
