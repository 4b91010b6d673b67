/*
 * Entry of ZeppelinInterpreters.types for Scala paragraphs; parse tags their marker and code with
 * the two types below.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.scala

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.InterpreterTypes
import com.intellij.psi.tree.IElementType

/** The element types of Spark (Scala) paragraphs, "%spark". */
object SparkElementTypes : InterpreterTypes {
  /**
   * Matched through languageName, so any interpreter resolving to the same language name gets
   * these types too.
   */
  override val id: String = "spark"
  override val cellType: NotebookCellType = NotebookCellType("SPARK")
  override val source: IElementType = ZeppelinTypes.SPARK_SOURCE
  override val marker: IElementType = ZeppelinTypes.SPARK_MARKER
  override val code: List<String> = listOf("spark", "scala")
}
