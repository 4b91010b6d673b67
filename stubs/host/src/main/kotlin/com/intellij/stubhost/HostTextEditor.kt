// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Font
import java.beans.PropertyChangeListener
import javax.swing.JComponent
import javax.swing.JScrollPane

/** The text editor of a file: a text area over the file's document. */
class HostTextEditor(project: Project, private val file: VirtualFile) : UserDataHolderBase(), TextEditor {
  private val editor = (EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file) as DocumentImpl, project,
                                                                 EditorKind.MAIN_EDITOR) as EditorImpl).also {
    it.textArea.font = Font(Font.MONOSPACED, Font.PLAIN, 12)
  }
  private val scroll = JScrollPane(editor.textArea)

  override fun getEditor(): Editor = editor
  override fun getComponent(): JComponent = scroll
  override fun getPreferredFocusedComponent(): JComponent = editor.textArea
  override fun getName(): String = "Text"
  /**
   * Ignores the state, while the IDE's text editor restores caret and scroll position from it.
   */
  override fun setState(state: FileEditorState) {}
  /**
   * Always false, while the IDE's text editor reports unsaved changes in the file's document.
   */
  override fun isModified(): Boolean = false
  override fun isValid(): Boolean = file.isValid
  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  override fun getFile(): VirtualFile = file
  override fun dispose() = EditorFactory.getInstance().releaseEditor(editor)
}
