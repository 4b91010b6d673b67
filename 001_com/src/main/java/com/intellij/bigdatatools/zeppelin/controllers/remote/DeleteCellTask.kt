/*
 * Commits pending changes, then removes the cell's paragraph through the component's API,
 * identified only by the cell's id.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell

class DeleteCellTask(private val component: SynchronizeRemoteNoteComponent, private val cell: NotebookCell) {
  suspend operator fun invoke() {
    component.commitUnsavedChangesInner()
    component.api.removeParagraph(cell.id)
  }
}
