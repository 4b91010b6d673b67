/*
 * Entry of ZeppelinInterpreters.types that ZeppelinPsiFile.parse picks when languageName of a
 * marker's resolved interpreter equals languageName(id).
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.database.sparksql

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.InterpreterTypes
import com.intellij.psi.tree.IElementType

/** The element types of Spark SQL paragraphs, "%sql". */
object SparkSqlElementTypes : InterpreterTypes {
  override val id: String = "sql"
  override val cellType: NotebookCellType = NotebookCellType("SQL")
  /**
   * The type parse gives the code inside the cell's source element.
   */
  override val source: IElementType = ZeppelinTypes.SQL_SOURCE
  /**
   * The type parse gives the cell's marker; the highlighter colours it.
   */
  override val marker: IElementType = ZeppelinTypes.SQL_MARKER
  override val code: List<String> = listOf("sql")
}
