package com.intellij.bigdatatools.notebooks.core.impl.editor.actions

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import javax.swing.Icon

/**
 * An action on the cell under the caret of the notebook editor the event comes from (or the project's selected one), also
 * when it is shown inside the editor of a downloaded remote file.
 */
abstract class NotebookEditorActionBase(text: String?, description: String?, icon: Icon?) : AnAction(text, description, icon) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = notebookEditor(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val editor = notebookEditor(e) ?: return
    perform(editor, editor.selectedCell)
  }

  /** Does the action on [cell], the cell under the caret (null in a note without cells). */
  protected open fun perform(editor: NotebookEditor, cell: NotebookCell?) = Unit

  companion object {
    fun notebookEditor(e: AnActionEvent): NotebookEditor? =
      BdiDecoratableEditor.unwrap(e.getData(PlatformDataKeys.FILE_EDITOR)) as? NotebookEditor
      ?: e.project?.let { BdiDecoratableEditor.unwrap(FileEditorManager.getInstance(it).selectedEditor) as? NotebookEditor }
  }
}
