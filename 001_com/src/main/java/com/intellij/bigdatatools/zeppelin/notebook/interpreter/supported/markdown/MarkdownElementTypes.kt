/*
 * Entry of ZeppelinInterpreters.types for Markdown paragraphs; parse uses its marker and source
 * types for cells whose marker's language name matches languageName(id).
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.markdown

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType
import com.intellij.bigdatatools.notebooks.jupyter.nbformat.JupyterCellType
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.InterpreterTypes
import com.intellij.psi.tree.IElementType

/** The element types of "%md" paragraphs. */
object MarkdownElementTypes : InterpreterTypes {
  override val id: String = "md"
  /**
   * Reused from Jupyter; ZeppelinSupportLanguages keeps each cell type once through distinct().
   */
  override val cellType: NotebookCellType = JupyterCellType.MARKDOWN
  override val source: IElementType = ZeppelinTypes.MARKDOWN_SOURCE
  override val marker: IElementType = ZeppelinTypes.MARKDOWN_MARKER
  override val code: List<String> = listOf("md")
}
