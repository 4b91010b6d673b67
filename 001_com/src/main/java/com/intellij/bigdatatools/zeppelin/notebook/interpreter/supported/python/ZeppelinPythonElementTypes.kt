/*
 * Describes the Python interpreter for Zeppelin notebooks: its id, notebook cell type, the source
 * and marker token types from ZeppelinTypes, and the names that select it.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.InterpreterTypes
import com.intellij.psi.tree.IElementType

object ZeppelinPythonElementTypes : InterpreterTypes {
  override val id = "python"
  override val cellType: NotebookCellType = NotebookCellType("Python")

  override val source: IElementType = ZeppelinTypes.PYTHON_SOURCE

  override val marker: IElementType = ZeppelinTypes.PYTHON_MARKER
  /**
   * Both "python" and "pyspark" paragraphs map to this same interpreter description.
   */
  override val code: List<String> = listOf("python", "pyspark")
}
