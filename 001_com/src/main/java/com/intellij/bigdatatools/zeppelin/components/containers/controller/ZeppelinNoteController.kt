package com.intellij.bigdatatools.zeppelin.components.containers.controller

import com.intellij.bigdatatools.zeppelin.api.remote.ZeppelinApi
import com.intellij.bigdatatools.zeppelin.models.interpreter.Interpreter

/** The server side of the note [noteId] of a connection's [api]. */
class ZeppelinNoteController(val api: ZeppelinApi, val noteId: String) {
  /** The interpreter settings of the server, each marked whether the note is bound to it. */
  fun getInterpreterBindings(): List<Interpreter> = api.getInterpreterBindings(noteId)
}
