package com.intellij.bigdatatools.notebooks.core.impl.editor.actions

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.icons.AllIcons

/** A new empty cell above the cell under the caret. */
open class NotebookInsertCellAboveAction : NotebookEditorActionBase("Insert Cell Above", null, AllIcons.General.Add) {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) = editor.actionNotify { addCell(cell?.indexInNote ?: 0, "") }
}

/** A new empty cell below the cell under the caret (the first cell of an empty note). */
open class NotebookInsertCellBelowAction : NotebookEditorActionBase("Insert Cell Below", null, AllIcons.General.Add) {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) =
    editor.actionNotify { addCell(cell?.let { it.indexInNote + 1 } ?: 0, "") }
}

open class NotebookDeleteCellAction : NotebookEditorActionBase("Delete Cell", null, AllIcons.General.Remove) {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) {
    cell ?: return
    editor.actionNotify { deleteCell(cell) }
  }
}

/** A copy of the cell under the caret, below it. */
open class NotebookCloneCellAction : NotebookEditorActionBase("Clone Cell", null, AllIcons.Actions.Copy) {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) {
    cell ?: return
    editor.actionNotify { cloneCell(cell) }
  }
}

/** Joins the cell under the caret to the end of the cell above it; the first cell has none above. */
open class NotebookMergeCellAboveAction : NotebookEditorActionBase("Merge Cell Above", null, null) {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) {
    val above = cell?.let { editor.note.cells.getOrNull(it.indexInNote - 1) } ?: return
    editor.actionNotify { mergeCellWithNext(above) }
  }
}

open class NotebookMoveCellAboveAction : NotebookEditorActionBase("Move Cell Up", null, null) {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) {
    val index = cell?.indexInNote ?: return
    if (index > 0) editor.actionNotify { moveCell(cell, index - 1) }
  }
}

open class NotebookMoveCellBelowAction : NotebookEditorActionBase("Move Cell Down", null, null) {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) {
    val index = cell?.indexInNote ?: return
    if (index < editor.note.cells.size - 1) editor.actionNotify { moveCell(cell, index + 1) }
  }
}

open class NotebookClearCellOutputAction : NotebookEditorActionBase("Clear Cell Output", null, null) {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) {
    val zeppelinCell = cell as? ZeppelinCell ?: return
    editor.actionNotify { clearCellOutput(zeppelinCell) }
  }
}

open class NotebookClearOutputsAction : NotebookEditorActionBase("Clear All Outputs", null, null) {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) = editor.actionNotify { clearAllOutput() }
}
