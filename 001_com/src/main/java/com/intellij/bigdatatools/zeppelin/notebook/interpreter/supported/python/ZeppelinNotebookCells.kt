package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.notebooks.core.api.nbformat.BasicNotebook
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell

/**
 * The paragraph of a Zeppelin note shown at [offset] of the note's text (the cells' sources, one line break between
 * two); null if the note is not a Zeppelin note or the offset is past its text.
 */
fun BasicNotebook.getCellByOffset(offset: Int): ZeppelinCell? {
  var start = 0
  for (cell in cells) {
    if (cell !is ZeppelinCell) return null
    val end = start + cell.source.length
    if (offset in start..end) return cell
    start = end + 1
  }
  return null
}
