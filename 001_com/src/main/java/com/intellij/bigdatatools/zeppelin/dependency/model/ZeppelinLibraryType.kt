/*
 * Closed set of library types, each holding the prefix used in presentable names.
 */
package com.intellij.bigdatatools.zeppelin.dependency.model

sealed class ZeppelinLibraryType(val prefix: String) {
  object BUILTIN : ZeppelinLibraryType("(Sync) Interpreter: ")

  object INTERPRETER : ZeppelinLibraryType("(Sync) Zeppelin: ")

  object USER : ZeppelinLibraryType("User: ")
}
