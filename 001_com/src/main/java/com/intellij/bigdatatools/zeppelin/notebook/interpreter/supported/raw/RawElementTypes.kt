package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.raw

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType
import com.intellij.bigdatatools.notebooks.jupyter.nbformat.JupyterCellType
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.InterpreterTypes
import com.intellij.psi.tree.IElementType

/** Paragraphs kept as plain text, in the note's own language: the types of an interpreter that has none of its own. */
object RawElementTypes : InterpreterTypes {
  override val id: String = "raw"
  override val cellType: NotebookCellType = JupyterCellType.RAW
  override val source: IElementType = ZeppelinTypes.CODE
  override val marker: IElementType = ZeppelinTypes.MARKER
  override val code: List<String> = emptyList()
}
