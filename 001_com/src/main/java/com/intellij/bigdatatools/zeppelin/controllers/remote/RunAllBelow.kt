/*
 * Runs the given cell and every cell below it, marking them as planned in the editor first.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor

suspend fun SynchronizeRemoteNoteComponent.runAllBelow(cell: NotebookCell, zeppelinEditor: ZeppelinEditor) {
  commitUnsavedChanges()
  // The start index is inclusive, so for index 2 in five cells, cells 2 to 4 run.
  val executingCells = note.cells.subList(cell.indexInNote, note.cells.size)
  zeppelinEditor.actionNotify { addPlanningExecutingCellsFromLocalQueue(executingCells) }
  api.runAll(note.id, executingCells)
}
