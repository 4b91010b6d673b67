package com.intellij.bigdatatools.notebooks.core.api.nbformat

import com.intellij.bigdatatools.notebooks.core.impl.nbformat.NotebookMetadataAware

/**
 * A cell of a note: its id, its text and its place in the note.
 */
interface NotebookCell : NotebookMetadataAware {
  val id: String

  val text: String

  val note: BasicNotebook

  val indexInNote: Int
    get() = note.cells.indexOf(this)
}
