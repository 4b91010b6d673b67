/*
 * Builds a ZeppelinCell from received paragraph JSON and first passes it to
 * updateIfWaitedCellBody. It then looks for a matching cell in the note and updates that cell from
 * the received one.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.google.gson.JsonObject
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell

internal class NonSynchronizedRemoteNoteComponentConnectionListenerUpdateCell(
  private val listener: NonSynchronizedRemoteNoteComponentConnectionListener,
  private val paragraphJson: JsonObject,
) {
  suspend operator fun invoke() {
    val receivedCell = ZeppelinCell(listener.component.note, paragraphJson)
    listener.component.updateIfWaitedCellBody(receivedCell)
    val cell = listener.getSimilarCellFromNote(receivedCell)
    // With no similar cell in the note, only updateIfWaitedCellBody sees the received cell, and
    // noteModifier is not called.
    if (cell != null) {
      listener.component.noteModifier.updateCell(cell, receivedCell)
    }
  }
}
