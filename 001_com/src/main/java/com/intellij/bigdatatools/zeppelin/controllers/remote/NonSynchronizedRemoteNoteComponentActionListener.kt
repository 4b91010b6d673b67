/*
 * Passes each editor action on a remote Zeppelin note to its component. Run-all and stop calls go
 * to the component's api. Single-cell runs go to executeCell. runCellAbove and runCellBelow pass a
 * position in note.cells to updateIfWaitedCellId.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCellMarker
import com.intellij.bigdatatools.zeppelin.editor.listener.ZeppelinEditorActionListener
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import javax.swing.JComponent

/**
 * Routes editor actions onto the component; all but runCell and runCellGoBelow go through runToServer.
 */
internal class NonSynchronizedRemoteNoteComponentActionListener(private val component: NonSynchronizedRemoteNoteComponent) :
  ZeppelinEditorActionListener {
  /**
   * Starts the whole notebook job without passing an id, unlike stopAll, which stops by note.id.
   */
  override fun runAll() = component.runToServer {
    component.api.runNotebookJob()
  }

  override fun stopAll() = component.runToServer {
    component.api.stopNotebookJob(component.note.id)
  }

  override fun runCell(cell: ZeppelinCell) {
    component.executeCell(cell)
  }

  override fun stopCell(cell: ZeppelinCell) = component.runToServer {
    val cellId = cell.id
    // A cell with a blank id makes no server call, so nothing is stopped.
    if (cellId.isBlank()) return@runToServer
    component.api.stopParagraph(cellId)
  }

  override fun runCellBelow(cell: ZeppelinCell) = component.runToServer {
    // The index passed is one past the cell (cell at 2 gives 3). A cell not in the note gives -1
    // from indexOfFirst, so 0 is passed.
    val finalIndex = component.note.cells.indexOfFirst { it == cell }
    component.updateIfWaitedCellId(finalIndex + 1, cell)
  }

  override fun runCellAbove(cell: ZeppelinCell) = component.runToServer {
    // Here the cell's own position is passed (cell at 2 gives 2), one less than runCellBelow
    // passes.
    val finalIndex = component.note.cells.indexOfFirst { it == cell }
    component.updateIfWaitedCellId(finalIndex, cell)
  }

  override fun runCellGoBelow(cell: ZeppelinCell) {
    val oldIndex = component.note.cells.indexOfFirst { it == cell }
    // The cell runs and the caret goes to the cell below it (old 2, caret to 3); no cell moves.
    component.executeCell(cell)
    // For the last cell, getOrNull returns null and the caret stays put. For a cell not in the
    // note, oldIndex is -1, so the caret goes to the first cell.
    component.note.cells.getOrNull(oldIndex + 1)?.let { component.zeppelinEditor.moveCaretToCell(it) }
  }

  override fun openDependencies() = component.runToServer {
  }

  override fun openBindings() = component.runToServer {
  }

  override fun openInterpreterSettings(contextComponent: JComponent?) = component.runToServer {
  }

  override fun restartInterpreter(cell: ZeppelinCell, cellMarker: PsiCellMarker) {
    component.runToServer {
    }
  }
}
