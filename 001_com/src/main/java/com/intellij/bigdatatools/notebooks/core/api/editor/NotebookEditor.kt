package com.intellij.bigdatatools.notebooks.core.api.editor

import com.intellij.bigdatatools.notebooks.core.api.nbformat.BasicNotebook
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.editor.listener.ZeppelinEditorActionListener
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

/**
 * The editor of a note: its cells as text in [editor], one after another, each from its marker line on.
 * Cell actions reach the note's connection through [actionNotify].
 */
interface NotebookEditor : FileEditor {
  val editor: Editor

  val note: BasicNotebook

  val project: Project

  override fun getFile(): NotebookVirtualFile

  /** The cell under the caret, or null when the note has no cells. */
  val selectedCell: NotebookCell?

  /** Tells every action listener of the editor; the body gets the listener both as receiver and as `it`. */
  fun actionNotify(body: ZeppelinEditorActionListener.(ZeppelinEditorActionListener) -> Unit)

  fun addActionListener(listener: ZeppelinEditorActionListener)

  fun removeActionListener(listener: ZeppelinEditorActionListener)
}
