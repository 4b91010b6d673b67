package com.intellij.bigdatatools.notebooks.core.impl.nbformat

/**
 * The type of one result message of a cell: plain text, HTML, a tab separated table with a header line, or an image
 * (its bytes in base64).
 */
enum class CellResultType {
  TEXT,
  HTML,
  TABLE,
  IMG
}
