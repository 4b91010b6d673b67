package com.intellij.bigdatatools.zeppelin.notebook.interpreter

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType

/** The cell types of the interpreters of [ZeppelinInterpreters]. */
object ZeppelinSupportLanguages {
  val CELL_TYPES: List<NotebookCellType> = ZeppelinInterpreters.types.map { it.cellType }.distinct()
}
