package com.intellij.bigdatatools.notebooks.core.impl.editor.external

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.NotebookCellBase
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor

/**
 * Changes cells of the note shown in [editor] from outside the editor's text: the cell takes the other cell's source
 * and the editor shows it through the note's change events. A Zeppelin paragraph takes all fields of the other one.
 */
class ExternalNotebookModifier(val editor: Editor) : Disposable {
  fun updateCell(cell: NotebookCell, newCell: NotebookCell) {
    if (cell is ZeppelinCell && newCell is ZeppelinCell) return cell.updateFrom(newCell)
    val target = cell as NotebookCellBase
    val source = (newCell as NotebookCellBase).source
    if (target.source != source) target.source = source
  }

  /** Makes changes of the note's cells that belong together. */
  fun runTransaction(body: () -> Unit) = body()

  override fun dispose() {}
}
