package com.intellij.bigdatatools.zeppelin.models.interpreter

/** An interpreter setting of the server as a note sees it: [selected] when the note is bound to it. */
data class Interpreter(val id: String, val name: String, val selected: Boolean)
