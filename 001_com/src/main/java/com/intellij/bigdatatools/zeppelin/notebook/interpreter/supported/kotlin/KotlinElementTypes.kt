/*
 * Describes the Kotlin interpreter for Zeppelin notes as an InterpreterTypes singleton, pairing
 * the id kotlin with the Zeppelin lexer's Kotlin marker and source element types.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.kotlin

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.InterpreterTypes
import com.intellij.psi.tree.IElementType

object KotlinElementTypes : InterpreterTypes {
  override val id: String = "kotlin"

  override val code: List<String> = listOf("")
  override val marker: IElementType = ZeppelinTypes.KOTLIN_MARKER
  override val source: IElementType = ZeppelinTypes.KOTLIN_SOURCE
  /**
   * Kotlin paragraphs get the notebook cell type named SPARK rather than one of their own.
   */
  override val cellType: NotebookCellType = NotebookCellType("SPARK")
}
