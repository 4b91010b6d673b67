/*
 * Commits pending changes, then passes the given cell to createParagraph at the given index, with
 * the caret set to that index.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell

class CloneCellTask(private val component: SynchronizeRemoteNoteComponent,
                    private val index: Int,
                    private val cell: NotebookCell) {
  suspend operator fun invoke() {
    component.commitUnsavedChangesInner()
    component.moveCaretToCellIndex = index
    // A cell that is not a ZeppelinCell makes this cast throw.
    component.api.createParagraph(index, cell as ZeppelinCell)
  }
}
