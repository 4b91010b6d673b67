/*
 * Runs every cell above the given one, marking them as planned in the editor before sending them
 * to the API.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor

suspend fun SynchronizeRemoteNoteComponent.runAllAbove(cell: NotebookCell, zeppelinEditor: ZeppelinEditor) {
  commitUnsavedChanges()
  // The first cell has nothing above it, so nothing runs.
  if (cell.indexInNote == 0)
    return

  // The end index is exclusive, so for index 3, cells 0, 1 and 2 run.
  val executingCells = note.cells.subList(0, cell.indexInNote)
  zeppelinEditor.actionNotify { addPlanningExecutingCellsFromLocalQueue(executingCells) }
  api.runAll(note.id, executingCells)
}
