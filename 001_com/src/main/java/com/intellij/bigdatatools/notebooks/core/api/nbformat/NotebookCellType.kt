/*
 * Names a cell kind by string, and because it is a data class, any instance named CODE equals the
 * shared CODE constant.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

data class NotebookCellType(val name: String) {
  companion object {
    val CODE: NotebookCellType = NotebookCellType("CODE")

    val RAW: NotebookCellType = NotebookCellType("RAW")

    val UNDEFINED: NotebookCellType = NotebookCellType("UNDEFINED")
  }
}
