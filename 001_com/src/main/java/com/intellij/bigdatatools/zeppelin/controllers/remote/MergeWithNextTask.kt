/*
 * Merges a cell with the cell after it by delegating to NotebookUtils with the editor.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.editor.NotebookUtils
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor

class MergeWithNextTask(private val zeppelinEditor: ZeppelinEditor, private val cell: NotebookCell) {
  suspend operator fun invoke() {
    // Unlike the other tasks here, no component commit runs first.
    NotebookUtils.mergeCellWithNext(zeppelinEditor, cell)
  }
}
