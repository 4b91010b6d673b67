/*
 * Receives connection events for a NonSynchronizedRemoteNoteComponent and passes them into it.
 * Cell additions and updates go to their own handler objects through component.runFromServer.
 * Angular object removals and updates run their handlers inside
 * component.noteModifier.runTransaction. A disconnect resets the component's pending state.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.google.gson.JsonObject
import com.intellij.bigdatatools.zeppelin.components.connections.ZeppelinConnectionListener
import com.intellij.bigdatatools.zeppelin.components.containers.ZeppelinLocalNoteContainer
import com.intellij.bigdatatools.zeppelin.models.connection.AngularRemoveResponse
import com.intellij.bigdatatools.zeppelin.models.connection.AngularUpdateResponse
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell

class NonSynchronizedRemoteNoteComponentConnectionListener(val component: NonSynchronizedRemoteNoteComponent) : ZeppelinConnectionListener {
  /**
   * Drops cells waiting for changes and any queued alarm requests. Fails a pending new-cell
   * waiter, if one exists, with an exception that carries the status code and reason; either value
   * may be null. Finally stops the cells of the note that are still executing.
   */
  override fun onDisconnected(statusCode: Int?, reason: String?) {
    component.waitingChangingCells.clear()
    component.updateCellAlarm.cancelAllRequests()
    component.newCellIdWaiter?.completeExceptionally(Exception("Disconnect. Status Code: $statusCode Reason: $reason "))
    ZeppelinLocalNoteContainer.stopAllExecutingCells(component.note)
  }

  override fun addCell(jsonCell: JsonObject, index: Int) {
    component.runFromServer { NonSynchronizedRemoteNoteComponentConnectionListenerAddCell(this, jsonCell, index)() }
  }

  override fun updateCell(paragraphJson: JsonObject) {
    component.runFromServer { NonSynchronizedRemoteNoteComponentConnectionListenerUpdateCell(this, paragraphJson)() }
  }

  override fun removeAngularObject(angularObject: AngularRemoveResponse) {
    component.noteModifier.runTransaction { NonSynchronizedRemoteNoteComponentConnectionListenerRemoveAngularObject(this, angularObject)() }
  }

  override fun updateAngularObject(newAngularObject: AngularUpdateResponse) {
    component.noteModifier.runTransaction { NonSynchronizedRemoteNoteComponentConnectionListenerUpdateAngularObject(this, newAngularObject)() }
  }

  /**
   * Matches on id alone and returns the first such cell, or null when the note has no cell with
   * that id.
   */
  fun getSimilarCellFromNote(cell: ZeppelinCell) = component.note.cells.firstOrNull { it.id == cell.id }
}
