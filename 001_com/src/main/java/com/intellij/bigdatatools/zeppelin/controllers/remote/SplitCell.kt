/*
 * Splits a cell at a line offset through NotebookUtils; unlike the other actions here, it commits
 * no unsaved changes first.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.editor.NotebookUtils
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor

suspend fun splitCell(zeppelinEditor: ZeppelinEditor, cell: NotebookCell, lineOffset: Int) {
  NotebookUtils.splitCell(zeppelinEditor, cell, lineOffset)
}
