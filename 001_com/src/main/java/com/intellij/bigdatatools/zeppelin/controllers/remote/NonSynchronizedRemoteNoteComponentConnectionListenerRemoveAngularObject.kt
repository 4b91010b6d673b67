/*
 * Removes one angular object from the component's note, as described by a removal response from
 * the connection. This runs each time invoke is called.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.zeppelin.models.connection.AngularRemoveResponse

internal class NonSynchronizedRemoteNoteComponentConnectionListenerRemoveAngularObject(
  private val listener: NonSynchronizedRemoteNoteComponentConnectionListener,
  private val angularObject: AngularRemoveResponse,
) {
  operator fun invoke() {
    listener.component.note.removeAngularObject(angularObject)
  }
}
