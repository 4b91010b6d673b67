/*
 * Each file editor gets one decorator, created by updateDecorators and stored in the editor's user
 * data so it gets exactly one toolbar. The toolbar actions call back into buildDiffWithSaved,
 * revert and upload. All three work on the editor's document and on the server bytes kept in the
 * file's REMOTE_CONTENT user data, decoded with the file's charset. upload sends the document
 * through RfsCopyPasteManager and, in the callback it passes to the upload task, stores the
 * uploaded bytes as the new REMOTE_CONTENT.
 */
package com.jetbrains.bigdatatools.sftp.rfs.editor.decorator

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.DiffManager
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.view.RfsFileTypeViewer
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.sftp.rfs.editor.decorator.action.DiffAction
import com.jetbrains.bigdatatools.sftp.rfs.editor.decorator.action.RevertAction
import com.jetbrains.bigdatatools.sftp.rfs.editor.decorator.action.UploadAction
import com.jetbrains.bigdatatools.sftp.rfs.file.SftpFileTypeViewer
import java.io.ByteArrayInputStream

/**
 * The toolbar above the editors of an SFTP file's local copy (opened by [SftpFileTypeViewer]): a diff with and a revert
 * to the content last read from or uploaded to the server ([SftpFileTypeViewer.REMOTE_CONTENT]), and the upload.
 */
class SftpEditorDecorator(val project: Project, val file: VirtualFile, val editor: FileEditor) {
  /**
   * Each action keeps a reference to this decorator and calls its methods.
   */
  val actions = listOf(DiffAction(this), RevertAction(this), UploadAction(this))

  /** The document the editor edits: the default editor shows the local copy through an in-memory file of its own. */
  private val document: Document?
    get() = (BdiDecoratableEditor.unwrap(editor) as? TextEditor)?.editor?.document ?: FileDocumentManager.getInstance().getDocument(file)

  private val remoteText: String
    get() = String(file.getUserData(SftpFileTypeViewer.REMOTE_CONTENT) ?: ByteArray(0), file.charset)

  fun buildDiffWithSaved() {
    // Without a document, no diff is shown.
    val document = document ?: return
    val factory = DiffContentFactory.getInstance()
    // The left side is the stored remote text and the right side is the live document, so unsaved
    // edits appear too.
    DiffManager.getInstance().showDiff(project, SimpleDiffRequest(file.name, factory.create(remoteText, file.fileType),
                                                                  factory.create(project, document),
                                                                  MessagesBundle.message("remote.edit.last.uploaded"),
                                                                  MessagesBundle.message("remote.edit.current.content")))
  }

  fun revert() {
    val document = document ?: return
    // Run as a named command on the document so the revert can be undone as one step; document
    // changes also need the write action.
    CommandProcessor.getInstance().executeCommand(project, Runnable {
      runWriteAction {
        // Line separators are normalized because the document holds text with "\n" only; the local
        // copy is saved right away.
        document.setText(StringUtil.convertLineSeparators(remoteText))
        FileDocumentManager.getInstance().saveDocument(document)
      }
    }, MessagesBundle.message("remote.edit.revert.edited.remote.file"), null, document)
  }

  /** Writes the document to the remote file; what was written becomes the content the diff and revert compare with. */
  fun upload() {
    // Does nothing for files opened without remote file info.
    val fileInfo = file.getUserData(RfsFileTypeViewer.REMOTE_FS_INFO_KEY) ?: return
    val document = document ?: return
    // The document is saved first, so the local copy matches what is uploaded.
    FileDocumentManager.getInstance().saveDocument(document)
    val remote = remoteText
    // Keeps the server's line-ending style: CRLF if the remote text has any, else CR if it has
    // any, else LF. With remote "a\r\nb" and document "a\nb\nc", the upload is "a\r\nb\r\nc".
    val separator = if ("\r\n" in remote) "\r\n" else if ('\r' in remote) "\r" else "\n"
    val bytes = StringUtil.convertLineSeparators(document.text, separator).toByteArray(file.charset)
    RfsCopyPasteManager.runUploadBytesToFileTask(project, ByteArrayInputStream(bytes), bytes.size, fileInfo.driver, fileInfo.path,
                                                 true) {
      // The exact bytes sent become the new comparison base, including their converted line
      // endings.
      file.putUserData(SftpFileTypeViewer.REMOTE_CONTENT, bytes)
    }
  }

  companion object {
    /**
     * Marks editors that already carry a decorator and toolbar.
     */
    private val DECORATOR_KEY = Key.create<SftpEditorDecorator>("SftpEditorDecorator")

    /** Puts the toolbar above each editor of [file] that has none yet. */
    fun updateDecorators(project: Project, file: VirtualFile) {
      val manager = FileEditorManager.getInstance(project)
      for (editor in manager.getEditors(file)) {
        // Already decorated editors are skipped, so calling this again adds no duplicate toolbars.
        if (editor.getUserData(DECORATOR_KEY) != null) continue
        val decorator = SftpEditorDecorator(project, file, editor)
        editor.putUserData(DECORATOR_KEY, decorator)
        val toolbar = ActionManager.getInstance().createActionToolbar("SftpEditor", DefaultActionGroup(decorator.actions), true)
        // The toolbar's actions take their data context from the editor's component.
        toolbar.targetComponent = editor.component
        manager.addTopComponent(editor, toolbar.component)
      }
    }
  }
}
