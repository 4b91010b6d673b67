/*
 * Commits unsaved edits, then asks the API to stop this cell's paragraph.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell

suspend fun SynchronizeRemoteNoteComponent.stopCell(cell: NotebookCell) {
  commitUnsavedChangesInner()
  api.stopParagraph(cell.id)
}
