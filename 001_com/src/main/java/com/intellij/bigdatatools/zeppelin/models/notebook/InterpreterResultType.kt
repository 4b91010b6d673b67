package com.intellij.bigdatatools.zeppelin.models.notebook

/** The type of a result message of a paragraph, as the server names it ("TEXT", "TABLE", ...). */
enum class InterpreterResultType {
  TEXT,
  HTML,
  ANGULAR,
  TABLE,
  IMG,
  SVG,
  NULL,
  NETWORK
}
