/*
 * A notebook cell event for a removed cell and its index; toString shows the id, index and full
 * text.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

data class CellRemoved(override val notebook: BasicNotebook, override val cell: NotebookCell, val index: Int) : NotebookCellEvent() {
  override fun toString(): String {
    return "Cell Removed. Id - ${cell.id}, index - $index, text - ${cell.text}"
  }
}
