/*
 * Merges a notebook cell with the cell after it, or splits a cell at a document offset into two
 * cells. Both operations rewrite the original cell by copying it, setting the copy's source with
 * notifications muted, and applying the copy through a temporary ExternalNotebookModifier. They
 * then dispose that modifier and delete or add the neighbouring cell inside actionNotify.
 */
package com.intellij.bigdatatools.notebooks.core.impl.editor

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.editor.external.ExternalNotebookModifier
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.NotebookCellBase
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCellUtil
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange

object NotebookUtils {
  fun mergeCellWithNext(notebookEditor: NotebookEditor, cell: NotebookCell) {
    val nb = notebookEditor.file.notebook
    // Returns for the last cell, since it has no next cell to merge.
    if (cell.indexInNote >= nb.cells.size - 1) return
    val nextCell = nb.cells[cell.indexInNote + 1]
    // Only the next cell's body, without its marker, is appended after a newline.
    val nextCellSource = nextCell.text.removePrefix(nextCell.marker)

    val newText = cell.text + "\n" + nextCellSource
    val newSource = ZeppelinCellUtil.toSource(newText)
    val editor = notebookEditor.editor
    val noteModifier = ExternalNotebookModifier(editor)
    (cell.copy() as NotebookCellBase).apply {
      runWithMuteNotification {
        source = newSource
      }
    }.let {
      noteModifier.updateCell(cell, it)
    }
    Disposer.dispose(noteModifier)
    notebookEditor.actionNotify {
      it.deleteCell(nextCell)
    }
  }

  fun splitCell(notebookEditor: NotebookEditor, cell: NotebookCell, lineOffset: Int) {
    val editor = notebookEditor.editor
    val cellRange = cell.textRange
    // An offset outside the cell's range leaves the notebook unchanged.
    if (cellRange.containsOffset(lineOffset).not()) return

    val firstCellSource = editor.document.getText(TextRange(cellRange.startOffset, lineOffset))
    val secondPart = editor.document.getText(TextRange(lineOffset, cellRange.endOffset))
    val cellMarker = cell.marker
    // The new cell starts with the original marker on its own line, unless that marker is blank.
    val secondCellText = (if (cellMarker.isBlank()) "" else cellMarker + "\n") + secondPart

    val noteModifier = ExternalNotebookModifier(editor)
    (cell.copy() as NotebookCellBase).apply {
      runWithMuteNotification {
        source = firstCellSource
      }
    }.let {
      noteModifier.updateCell(cell, it)
    }
    Disposer.dispose(noteModifier)
    notebookEditor.actionNotify {
      // The second part becomes a new cell directly after the original one.
      it.addCell(cell.indexInNote + 1, secondCellText)
    }
  }
}
