/*
 * Builds a cell from plain text for the component's note and has the component's API create it as
 * a paragraph at the given index.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCellBuilder

class AddCellPlain(private val component: SynchronizeRemoteNoteComponent,
                   private val cellText: String, private val cellIndex: Int) {
  suspend operator fun invoke() {
    component.commitUnsavedChangesInner()
    val newCell = ZeppelinCellBuilder.createFromText(component.note, cellText)
    // The caret target is always set, and set before the create request is sent.
    component.moveCaretToCellIndex = cellIndex
    component.api.createParagraph(cellIndex, newCell)
  }
}
