/*
 * Commits pending changes, then asks the API to clear the output of a single paragraph.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell

class ClearCellOutputTask(private val component: SynchronizeRemoteNoteComponent,
                          private val cell: NotebookCell) {
  suspend operator fun invoke() {
    component.commitUnsavedChangesInner()
    (cell as ZeppelinCell).let { component.api.clearParagraphOutput(cell) }
  }
}
