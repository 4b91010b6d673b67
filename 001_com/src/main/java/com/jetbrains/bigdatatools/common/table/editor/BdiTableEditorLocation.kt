/*
 * Marks a row and column position inside a table editor. Locations are ordered by row first and
 * then by column.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation

data class BdiTableEditorLocation(val fileEditor: BdiTableEditor,
                                  val column: Int = -1,
                                  val row: Int = -1) : FileEditorLocation {
  override fun compareTo(other: FileEditorLocation?): Int {
    // Locations of any other kind compare as equal. For example, row 2 against row 5 gives -3, and
    // columns count only when rows match.
    if (other !is BdiTableEditorLocation)
      return 0
    if (row != other.row)
      return row - other.row
    return column - other.column
  }

  override fun getEditor(): FileEditor {
    return fileEditor
  }
}
