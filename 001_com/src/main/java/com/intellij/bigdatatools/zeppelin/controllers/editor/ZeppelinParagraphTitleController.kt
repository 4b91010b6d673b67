package com.intellij.bigdatatools.zeppelin.controllers.editor

import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell

object ZeppelinParagraphTitleController {
  /** The paragraph's title; a paragraph without one is named by its place in the note and its interpreter marker. */
  fun generateTitle(cell: ZeppelinCell): String =
    cell.title?.takeIf { it.isNotBlank() } ?: "${cell.indexInNote + 1}" + cell.marker.takeIf { it.length > 1 }?.let { " $it" }.orEmpty()
}
