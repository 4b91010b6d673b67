package com.intellij.bigdatatools.notebooks.core.api.nbformat

import com.intellij.bigdatatools.notebooks.core.impl.nbformat.NotebookMetadataAware

/**
 * A note: its cells in order and the listeners told of each change.
 */
interface BasicNotebook : NotebookMetadataAware {
  val cells: List<NotebookCell>

  fun addNotebookChangeListener(listener: NotebookChangeListener)

  fun removeNotebookChangeListener(listener: NotebookChangeListener)
}
