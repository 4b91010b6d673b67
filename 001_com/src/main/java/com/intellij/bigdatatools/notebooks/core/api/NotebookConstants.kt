/*
 * String markers for splitting notebook text into paragraphs and interpreter directives.
 */
package com.intellij.bigdatatools.notebooks.core.api

object NotebookConstants {
  const val PARAGRAPH_DELIMITER: String = "%##\n"

  const val INTERPRETER_MARKER: String = "%"
}
