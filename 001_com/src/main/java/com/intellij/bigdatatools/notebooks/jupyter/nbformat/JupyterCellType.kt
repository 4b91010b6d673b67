/*
 * Jupyter's three cell types: code and raw reuse the shared types, while markdown gets a type of
 * its own.
 */
package com.intellij.bigdatatools.notebooks.jupyter.nbformat

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType

/** The cell types of the Jupyter notebook format. */
object JupyterCellType {
  val CODE: NotebookCellType = NotebookCellType.CODE
  val MARKDOWN: NotebookCellType = NotebookCellType("MARKDOWN")
  val RAW: NotebookCellType = NotebookCellType.RAW

  fun values(): List<NotebookCellType> = listOf(CODE, MARKDOWN, RAW)
}
