package com.intellij.bigdatatools.notebooks.zeppelin.psi

import com.intellij.psi.tree.IElementType

/**
 * The element types of a Zeppelin note's PSI: the note, its cells, and each cell's marker and source. The source holds
 * the code as one element whose type, like the marker's, tells the paragraph's interpreter.
 */
object ZeppelinTypes {
  @JvmField val NOTE = IElementType("NOTE")
  @JvmField val CELL = IElementType("CELL")
  @JvmField val SOURCE = IElementType("SOURCE")

  /** Marker and code of a paragraph whose interpreter has no types of its own here. */
  @JvmField val MARKER = IElementType("MARKER")
  @JvmField val CODE = IElementType("CODE")

  @JvmField val PYTHON_MARKER = IElementType("PYTHON_MARKER")
  @JvmField val PYTHON_SOURCE = IElementType("PYTHON_SOURCE")
  @JvmField val MARKDOWN_MARKER = IElementType("MARKDOWN_MARKER")
  @JvmField val MARKDOWN_SOURCE = IElementType("MARKDOWN_SOURCE")
  @JvmField val KOTLIN_MARKER = IElementType("KOTLIN_MARKER")
  @JvmField val KOTLIN_SOURCE = IElementType("KOTLIN_SOURCE")
  @JvmField val SPARK_MARKER = IElementType("SPARK_MARKER")
  @JvmField val SPARK_SOURCE = IElementType("SPARK_SOURCE")
  @JvmField val SQL_MARKER = IElementType("SQL_MARKER")
  @JvmField val SQL_SOURCE = IElementType("SQL_SOURCE")
}
