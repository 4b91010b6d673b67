package com.intellij.bigdatatools.notebooks.core.impl.nbformat

/**
 * The type of one result message of a cell: plain text, HTML, or a tab separated table with a header line.
 */
enum class CellResultType {
  TEXT,
  HTML,
  TABLE
}
