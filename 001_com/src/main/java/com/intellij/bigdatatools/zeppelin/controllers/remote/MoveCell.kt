/*
 * Commits unsaved edits, records the cell's id in moveToCellId, then asks the API to move the
 * paragraph.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell

suspend fun SynchronizeRemoteNoteComponent.moveCell(cell: NotebookCell, toIndex: Int) {
  commitUnsavedChangesInner()
  moveToCellId = cell.id
  api.moveParagraph(cell.id, toIndex)
}
