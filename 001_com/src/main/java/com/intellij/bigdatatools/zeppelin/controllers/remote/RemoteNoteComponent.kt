package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger

/**
 * What joins an open note to a server and sends its editor's actions there.
 */
abstract class RemoteNoteComponent : Disposable {
  companion object {
    val logger = Logger.getInstance(RemoteNoteComponent::class.java)
  }
}
