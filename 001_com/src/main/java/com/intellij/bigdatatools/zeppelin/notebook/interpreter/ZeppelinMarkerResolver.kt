package com.intellij.bigdatatools.zeppelin.notebook.interpreter

import java.util.concurrent.ConcurrentHashMap

/**
 * The interpreter names of a connection's notes beside [ZeppelinDefaultMarkers]: for a connection (or one note of it),
 * the interpreter ([InterpreterTypes.id]) that each name of a paragraph's marker runs, e.g. the empty name of a
 * Databricks note to its default language.
 */
object ZeppelinMarkerResolver {
  private val interpreters = ConcurrentHashMap<Pair<String, String?>, Map<String, String>>()

  /** Adds the names to those of the connection (of its note [noteId], when given); true when that changed any of them. */
  fun addExistedInterpreters(interpreterToLanguage: Map<String, String>, configId: String, noteId: String?): Boolean {
    var isChanged = false
    interpreters.compute(configId to noteId) { _, old -> (old.orEmpty() + interpreterToLanguage).also { isChanged = it != old } }
    return isChanged
  }

  fun clearInterpreters(configId: String, noteId: String?) {
    interpreters.remove(configId to noteId)
  }

  /** The interpreter the name runs in the note, else in its connection; null when neither names it. */
  fun resolve(interpreter: String, configId: String, noteId: String? = null): String? =
    noteId?.let { interpreters[configId to it]?.get(interpreter) } ?: interpreters[configId to null]?.get(interpreter)
}
