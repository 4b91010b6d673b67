/*
 * Creates a new paragraph from text, as AddCellPlain does, but first sets the cell's table and
 * editor visibility and its metadata entries. It moves the caret to the new index only when
 * scrollToCell is true.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.google.gson.JsonElement
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCellBuilder

class AddCellWithOptions(private val component: SynchronizeRemoteNoteComponent,
                         private val cellText: String, private val scrollToCell: Boolean,
                         private val cellIndex: Int,
                         private val isTableHidden: Boolean,
                         private val isEditorHidden: Boolean,
                         private val metadata: Map<String, JsonElement>) {
  suspend operator fun invoke() {
    component.commitUnsavedChangesInner()
    val newCell = ZeppelinCellBuilder.createFromText(component.note, cellText)

    // Apply the cell settings without firing change notifications
    newCell.runWithMuteNotification {
      newCell.tableHide = isTableHidden
      newCell.editorHide = isEditorHidden
      // Each map entry goes through setMetadata; an empty map makes no metadata calls.
      metadata.forEach { (key, value) -> newCell.setMetadata(key, value) }
    }

    if (scrollToCell) component.moveCaretToCellIndex = cellIndex
    // The settings are applied before this call, so the cell passed to createParagraph already
    // holds them.
    component.api.createParagraph(cellIndex, newCell)
  }
}
