package com.intellij.bigdatatools.notebooks.core.api.nbformat

/**
 * Fields of a cell changed (by their server names, such as "text" or "status").
 */
data class CellChanged(override val notebook: BasicNotebook, override val cell: NotebookCell, val changedFields: Set<String>) : NotebookCellEvent() {
  override fun toString(): String = "Cell Changed. Id - ${cell.id}, fields - $changedFields"
}
