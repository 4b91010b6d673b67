package com.intellij.bigdatatools.zeppelin.components.connections

import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings

interface ZeppelinConnectionListener {
  fun onConnected() {}

  fun onDisconnected(error: Throwable?) {}

  fun updateInterpreterSettings(interpreterSettings: List<InterpreterSettings>) {}
}
