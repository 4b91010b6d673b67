/*
 * Data keys under which a note, one of its cells and the editor showing its text can be passed
 * through a data context.
 */
package com.intellij.bigdatatools.notebooks.core.api

import com.intellij.bigdatatools.notebooks.core.api.nbformat.BasicNotebook
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.editor.Editor

object NotebookDataKeys {
  val NOTE: DataKey<BasicNotebook> = DataKey.create("NOTE")
  val NOTE_CELL: DataKey<NotebookCell> = DataKey.create("NOTE_CELL")
  val NOTE_EDITOR: DataKey<Editor> = DataKey.create("NOTE_EDITOR")
}
