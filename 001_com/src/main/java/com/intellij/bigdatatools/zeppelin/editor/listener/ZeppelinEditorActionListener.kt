/*
 * Declares the Zeppelin notebook editor's action callbacks, adding whole-note and per-cell run,
 * stop, clear, rename and settings actions to the shared notebook listener. Each method has a body
 * that returns Unit, so an implementation overrides only the actions it handles and the rest do
 * nothing.
 */
package com.intellij.bigdatatools.zeppelin.editor.listener

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditorActionListener
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCellMarker
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import javax.swing.JComponent

interface ZeppelinEditorActionListener : NotebookEditorActionListener {

  /** Base cell actions */
  fun runAll() = Unit
  fun clearAllOutput() = Unit
  fun clearCellOutput(cell: ZeppelinCell) = Unit
  fun stopAll() = Unit

  fun runCell(cell: ZeppelinCell) = Unit
  fun stopCell(cell: ZeppelinCell) = Unit
  fun runCellBelow(cell: ZeppelinCell) = Unit
  fun runCellAbove(cell: ZeppelinCell) = Unit
  fun runCellGoBelow(cell: ZeppelinCell) = Unit
  fun addPlanningExecutingCellsFromLocalQueue(cells: List<ZeppelinCell>) = Unit

  fun renameCellTitle(cell: ZeppelinCell) = Unit

  fun openDependencies() = Unit
  fun openBindings() = Unit
  /**
   * contextComponent defaults to null, so callers that have no component can leave it out.
   */
  fun openInterpreterSettings(contextComponent: JComponent? = null) = Unit

  fun restartInterpreter(cell: ZeppelinCell, cellMarker: PsiCellMarker) = Unit
}
