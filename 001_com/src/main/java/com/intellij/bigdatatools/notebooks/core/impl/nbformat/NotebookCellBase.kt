package com.intellij.bigdatatools.notebooks.core.impl.nbformat

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.openapi.util.TextRange

/**
 * A cell whose changes are told to its note, unless made inside [runWithMuteNotification].
 * [source] is the cell as the editor shows it, marker line first; [offset] is where the editor shows it.
 */
abstract class NotebookCellBase : NotebookCell {
  private var muted = 0

  abstract var source: String

  var offset: Int = 0

  override val textRange: TextRange
    get() = TextRange(offset, offset + source.length)

  fun runWithMuteNotification(body: () -> Unit) {
    muted++
    try {
      body()
    }
    finally {
      muted--
    }
  }

  protected fun changed(vararg fields: String) {
    if (muted == 0) (note as? BasicNotebookImpl)?.notifyCellChanged(this, fields.toSet())
  }
}
