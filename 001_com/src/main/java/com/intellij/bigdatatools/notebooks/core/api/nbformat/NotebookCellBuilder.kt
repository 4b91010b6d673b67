/*
 * Collects a cell's language, type and source text as mutable properties, which build turns into a
 * NotebookCell.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

import com.intellij.bigdatatools.notebooks.core.impl.nbformat.NotebookMetadataAware
import com.intellij.lang.Language

interface NotebookCellBuilder : NotebookMetadataAware {
  var language: Language?

  var cellType: NotebookCellType

  var source: CharSequence

  fun build(): NotebookCell
}
