package com.intellij.bigdatatools.notebooks.core.api.nbformat

import com.intellij.bigdatatools.notebooks.core.impl.nbformat.NotebookMetadataAware
import com.intellij.openapi.util.TextRange

/**
 * A cell of a note: its id, its text and its place in the note.
 */
interface NotebookCell : NotebookMetadataAware {
  val id: String

  val text: String

  val note: BasicNotebook

  val indexInNote: Int
    get() = note.cells.indexOf(this)

  /** The marker line the cell starts with, such as "%sh"; empty when it has none. */
  val marker: String

  /** Where the notebook editor shows the cell. */
  val textRange: TextRange

  /** A cell of the same note with the same fields, not in the note. */
  fun copy(): NotebookCell
}
