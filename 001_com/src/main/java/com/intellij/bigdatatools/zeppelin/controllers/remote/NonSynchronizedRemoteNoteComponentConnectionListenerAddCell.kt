/*
 * Builds a ZeppelinCell from a cell JSON received over the connection, tied to the component's
 * note. It hands the cell and its given index to updateIfWaitedCellId.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.google.gson.JsonObject
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell

internal class NonSynchronizedRemoteNoteComponentConnectionListenerAddCell(
  private val listener: NonSynchronizedRemoteNoteComponentConnectionListener,
  private val jsonCell: JsonObject,
  private val index: Int,
) {
  suspend operator fun invoke() {
    val receivedCell = ZeppelinCell(listener.component.note, jsonCell)
    listener.component.updateIfWaitedCellId(index, receivedCell)
  }
}
