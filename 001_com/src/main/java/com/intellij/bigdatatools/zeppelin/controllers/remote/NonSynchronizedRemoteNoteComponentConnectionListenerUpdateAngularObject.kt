/*
 * Applies an update response for angular objects from the connection to the component's note.
 * Everything goes through the note's updateAngularObjects.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.zeppelin.models.connection.AngularUpdateResponse

internal class NonSynchronizedRemoteNoteComponentConnectionListenerUpdateAngularObject(
  private val listener: NonSynchronizedRemoteNoteComponentConnectionListener,
  private val newAngularObject: AngularUpdateResponse,
) {
  operator fun invoke() {
    listener.component.note.updateAngularObjects(newAngularObject)
  }
}
