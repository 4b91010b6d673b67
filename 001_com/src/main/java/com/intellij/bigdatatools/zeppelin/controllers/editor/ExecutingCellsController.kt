/*
 * Keeps a flag saying whether any cell of the given notebook is launched. The flag is computed
 * once on construction and then kept current from notebook events. The controller registers itself
 * as a listener in init, so dispose must be called to unregister it.
 */
package com.intellij.bigdatatools.zeppelin.controllers.editor

import com.intellij.bigdatatools.notebooks.core.api.nbformat.CellAdded
import com.intellij.bigdatatools.notebooks.core.api.nbformat.CellChanged
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookChangeListener
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookEvent
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.openapi.Disposable

class ExecutingCellsController(private val note: ZeppelinNotebook) : NotebookChangeListener, Disposable {
  /**
   * Set by scanning every cell before the listener is registered; after that only onEvent changes
   * it.
   */
  var hasRunningCells: Boolean = isAnyCellLaunched()
    private set

  init {
    note.addNotebookChangeListener(this)
  }

  override fun dispose() {
    note.removeNotebookChangeListener(this)
  }

  override fun onEvent(notebookEvent: NotebookEvent) {
    // A status change can stop a cell as well as start one, so the whole notebook is rescanned
    // instead of just this cell.
    if (notebookEvent is CellChanged && notebookEvent.changedFields.contains("status"))
      hasRunningCells = isAnyCellLaunched()

    // An added cell can only raise the flag; an added cell that is not launched leaves the current
    // value unchanged.
    if (notebookEvent is CellAdded) {
      val cell = notebookEvent.cell as ZeppelinCell
      if (cell.isLaunched)
        hasRunningCells = true
    }
  }

  private fun isAnyCellLaunched() = note.cells.any { it.isLaunched }

}
