/*
 * Commits unsaved edits, executes the cell, then moves to the cell below it.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell

suspend fun SynchronizeRemoteNoteComponent.runCellGoBelow(cell: NotebookCell) {
  commitUnsavedChangesInner()
  // The cast throws ClassCastException for any cell that is not a ZeppelinCell.
  executeCell(cell as ZeppelinCell)
  goBelow(cell)
}
