/*
 * Exposes one combined list of the notebook cell types known to Zeppelin.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType
import com.intellij.bigdatatools.notebooks.jupyter.nbformat.JupyterCellType

object ZeppelinCellTypes {
  /**
   * Jupyter types come first, and distinct keeps the first copy of any type found in both lists,
   * so the order is stable.
   */
  private val cellTypes: List<NotebookCellType> = (JupyterCellType.values() + ZeppelinSupportLanguages.CELL_TYPES).distinct()

  fun values(): List<NotebookCellType> = cellTypes
}
