/*
 * Tracks whether the text in a remote file's editor differs from the file's stored original text,
 * and offers to upload unsaved edits when its tab or project closes. Construction ties this
 * object's lifetime to the text editor, listens to document edits to recompute changed, and
 * subscribes to the application's project-close topic and the project's before-file-closed topic.
 * createActions gives the decorator to diff, revert, refresh and upload actions. saveOnClose
 * prompts at most once per decorator; on yes it uploads and makes the uploaded text the new
 * original.
 */
package com.jetbrains.bigdatatools.common.editor.decorator

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectCloseListener
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.getApplication
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.editor.decorator.actions.DiffAction
import com.jetbrains.bigdatatools.common.editor.decorator.actions.RevertAction
import com.jetbrains.bigdatatools.common.editor.decorator.actions.RfsRefreshEditableFileAction
import com.jetbrains.bigdatatools.common.editor.decorator.actions.UploadAction
import com.jetbrains.bigdatatools.common.editor.decorator.file.RfsInMemoryFile
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class RemoteEditableFileEditorDecorator(val textEditor: TextEditor) : Disposable {
  val project = textEditor.editor.project
  /**
   * The editor's file, after originalFile unwrapping, must be an RfsInMemoryFile, or this cast
   * throws during construction.
   */
  val file: RfsInMemoryFile = textEditor.file?.originalFile as RfsInMemoryFile

  /**
   * Cached result of isChanged, refreshed on each document change and after a close-time upload.
   */
  var changed: Boolean = false
    private set

  private val documentListener = object : DocumentListener {
    override fun documentChanged(event: DocumentEvent) {
      updatePanel()
    }
  }

  /**
   * Set when the first close prompt starts, so the project-close and tab-close events do not
   * prompt twice; it is never reset.
   */
  private var isCloseHandled = false

  init {
    // Disposing the text editor disposes this object, which removes the document listener and
    // drops both message bus connections made below.
    Disposer.register(textEditor, this)
    textEditor.editor.document.addDocumentListener(documentListener)
    // Computes changed once, so it holds before the first edit.
    updatePanel()

    // ProjectCloseListener is an application topic, so it fires for every project and is filtered
    // to this decorator's project.
    getApplication().messageBus.connect(this).subscribe(ProjectCloseListener.TOPIC, object : ProjectCloseListener {
      override fun projectClosingBeforeSave(project: Project) {
        if (project == this@RemoteEditableFileEditorDecorator.project) saveOnClose(file)
      }
    })

    project?.messageBus?.connect(this)
      ?.subscribe(FileEditorManagerListener.Before.FILE_EDITOR_MANAGER, object : FileEditorManagerListener.Before {
        // Runs for every file closed in the project, but prompts only for the tab that holds this
        // editor (its file is the tab's, not the wrapped RfsInMemoryFile). The closing file's name is
        // used only in the prompt text.
        override fun beforeFileClosed(source: FileEditorManager, file: VirtualFile) {
          if (source.getEditors(file).any { BdiDecoratableEditor.unwrap(it) === textEditor }) saveOnClose(file)
        }
      })
  }

  override fun dispose() {
    textEditor.editor.document.removeDocumentListener(documentListener)
  }

  /**
   * Runs on the UI thread, blocking a background caller until changed is written.
   */
  fun updatePanel() = invokeAndWaitIfNeeded { changed = isChanged() }

  /**
   * The upload shortcut is registered on this editor's component with the editor as parent
   * disposable, so it acts there and goes away with the editor.
   */
  fun createActions(): List<AnAction> = listOf(DiffAction(this),
                                               RevertAction(this),
                                               RfsRefreshEditableFileAction(this),
                                               UploadAction(this).apply { registerCustomShortcutSet(textEditor.component, textEditor) })

  /**
   * Line separators are normalized first, so a\r\nb and a\nb count as unchanged. No file or no
   * loaded document gives false.
   */
  private fun isChanged(): Boolean {
    val file = textEditor.file ?: return false
    val originalFile = file.originalFile
    val document = FileDocumentManager.getInstance().getDocument(originalFile) ?: return false
    return StringUtil.convertLineSeparators(document.text) != StringUtil.convertLineSeparators(this.file.originalText)
  }

  fun getProjectDocumentDriverPath(e : AnActionEvent?): ProjectDocumentDriverPath? {
    // The event's project wins over the editor's; any null step below returns null, so callers
    // skip the operation.
    val project =  e?.project ?: project ?: return null
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return null

    // Driver id and path both come from the cached copy of the remote file.
    val driverId = RfsFileUtil.getDriverId(file.cachedFile) ?: return null
    val driver = DriverManager.getDriverById(project, driverId) ?: return null
    val path = RfsFileUtil.getPath(file.cachedFile) ?: return null
    val targetPath = driver.createRfsPath(path)

    return ProjectDocumentDriverPath(project = project, document = document, driver = driver, path = targetPath)
  }

  private fun saveOnClose(file: VirtualFile) {
    // Nothing to ask when there are no edits or the prompt already ran.
    if (!changed || isCloseHandled) return
    // Set before path resolution, so if resolution fails no later close will prompt either.
    isCloseHandled = true
    val projectDocumentDriverPath = getProjectDocumentDriverPath(null) ?: return

    val res = Messages.showYesNoDialog(project,
                                       MessagesBundle.message("remote.file.close.without.saving.text", file.name),
                                       MessagesBundle.message("remote.file.close.without.saving.title"),
                                       MessagesBundle.message("remote.file.close.without.saving.yes"),
                                       Messages.getCancelButton(),
                                       Messages.getQuestionIcon())
    // Cancel does nothing, so the close goes on and the edits are not uploaded.
    if (res == Messages.YES) {
      // The callback records the uploaded document text as the file's stored original and
      // recomputes changed, so the editor then reads as unchanged.
      UploadAction.saveToServer(projectDocumentDriverPath, false) {
        val text = projectDocumentDriverPath.document.text
        this.file.updatedStored(text)
        updatePanel()
      }
    }
  }
}
