package com.intellij.bigdatatools.notebooks.core.api.editor

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell

/**
 * Cell edits of a notebook editor, carried out by the note's connection. Each has a no-op default.
 */
interface NotebookEditorActionListener {
  fun addCell(index: Int, text: String) = Unit
  fun deleteCell(cell: NotebookCell) = Unit
  fun cloneCell(cell: NotebookCell) = Unit
  fun moveCell(cell: NotebookCell, toIndex: Int) = Unit
  fun mergeCellWithNext(cell: NotebookCell) = Unit
  fun setCellTitle(cell: NotebookCell, title: String) = Unit
}
