package com.intellij.bigdatatools.zeppelin.components.connections

import com.google.gson.JsonObject
import com.intellij.bigdatatools.zeppelin.models.connection.AngularRemoveResponse
import com.intellij.bigdatatools.zeppelin.models.connection.AngularUpdateResponse
import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings

interface ZeppelinConnectionListener {
  fun onConnected() {}

  fun onDisconnected(error: Throwable?) {}

  fun updateInterpreterSettings(interpreterSettings: List<InterpreterSettings>) {}

  /** A note's socket closed, with the [statusCode] and [reason] the socket gave. */
  fun onDisconnected(statusCode: Int?, reason: String?) {}

  /** The server added the paragraph [jsonCell] to the note at [index]. */
  fun addCell(jsonCell: JsonObject, index: Int) {}

  /** The server's paragraph changed (text, status, results). */
  fun updateCell(paragraphJson: JsonObject) {}

  fun updateParagraphProgress(paragraphId: String, progress: Int) {}

  /** Output a running paragraph printed, for its result message [index]. */
  fun appendParagraphOutput(paragraphId: String, index: Int, data: String) {}

  /** The whole output of a paragraph's result message [index], which replaces what it held. */
  fun updateParagraphOutput(paragraphId: String, index: Int, data: String) {}

  fun removeAngularObject(angularObject: AngularRemoveResponse) {}

  fun updateAngularObject(newAngularObject: AngularUpdateResponse) {}
}
