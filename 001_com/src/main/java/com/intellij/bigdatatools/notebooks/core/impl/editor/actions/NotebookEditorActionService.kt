package com.intellij.bigdatatools.notebooks.core.impl.editor.actions

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCell
import com.intellij.bigdatatools.notebooks.core.impl.editor.getNotebookCellByOffset
import com.intellij.bigdatatools.notebooks.core.impl.editor.psiCell
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys

/**
 * Позволяет вытаскивать из контекста ноут
 */

internal const val NOTE_CELL_DATA_ID = "NoteCellId"
fun AnActionEvent.getPsiCell(): PsiCell? = dataContext.getPsiCell()
fun AnActionEvent.getNoteCell(): NotebookCell? = dataContext.getNoteCell()

/**
 * Returns null when either the note cell or the editor is missing from the context.
 */
fun DataContext.getPsiCell(): PsiCell? = getNoteCell().let { note ->
  getData(PlatformDataKeys.EDITOR)?.let { editor ->
    note?.psiCell(editor)
  }
}

/**
 * A cell put in the context under NOTE_CELL_DATA_ID takes priority; otherwise the cell is looked
 * up by offset.
 */
fun DataContext.getNoteCell(): NotebookCell? = getData(NOTE_CELL_DATA_ID) as? NotebookCell
                                               ?: getNotebookCellByOffset()
