package com.intellij.bigdatatools.notebooks.core.impl.editor.actions

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCell
import com.intellij.bigdatatools.notebooks.core.impl.editor.getNotebookCellByOffset
import com.intellij.bigdatatools.notebooks.core.impl.editor.psiCell
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project

/**
 * Позволяет вытаскивать из контекста ноут
 */

internal const val NOTE_CELL_DATA_ID = "NoteCellId"
fun AnActionEvent.getPsiCell(): PsiCell? = dataContext.getPsiCell()
fun AnActionEvent.getNoteCell(): NotebookCell? = dataContext.getNoteCell()

/**
 * Returns null when either the note cell or the editor is missing from the context.
 */
fun DataContext.getPsiCell(): PsiCell? = getNoteCell().let { cell ->
  getData(PlatformDataKeys.EDITOR)?.let { editor ->
    cell?.psiCell(editor)
  }
}

/**
 * A cell put in the context under NOTE_CELL_DATA_ID takes priority; otherwise the cell is looked
 * up by offset.
 */
fun DataContext.getNoteCell(): NotebookCell? = getData(NOTE_CELL_DATA_ID) as? NotebookCell
                                               ?: getNotebookCellByOffset()

/**
 * The cell actions of a notebook editor of one [notebookLanguage]: from the event's caret to the PSI cell under it and
 * the note's cell it shows; runs, stops and clears go from there to the note's connection.
 */
abstract class NotebookEditorActionService {
  /** What an action on the cell under the caret works on. */
  data class NotebookExecutionData(val project: Project, val psiCell: PsiCell, val notebookVirtualFile: NotebookVirtualFile)

  abstract val notebookLanguage: Language

  /** Lines of a cell's source before the line the caret goes to when the cell is selected. */
  abstract val sourceCodeLineSpan: Int

  abstract fun isExecutable(cell: PsiCell, notebookVirtualFile: NotebookVirtualFile): Boolean
  abstract fun executeCell(psiCell: PsiCell)
  abstract fun selectCellBelow(cell: PsiCell, event: AnActionEvent)

  /** Where the caret goes in the cell when it is selected; null if it has no source. */
  abstract fun getNotebookCellSelectionOffset(psiCell: PsiCell, sourceCodeLineSpan: Int): Int?
  abstract fun createEmptyCell(project: Project, cellType: NotebookCellType): ASTNode
  abstract fun runCell(event: AnActionEvent)
  abstract fun runCellAndGoBelow(event: AnActionEvent)
  abstract fun runAllBelow(event: AnActionEvent)
  abstract fun runAllAbove(event: AnActionEvent)
  abstract fun stopCell(event: AnActionEvent)
  abstract fun clearAllOutputs(e: AnActionEvent)
  abstract fun clearCellOutput(e: AnActionEvent)
  abstract fun getNotebookExecutionData(event: AnActionEvent): NotebookExecutionData?

  fun getPsiCell(event: AnActionEvent): PsiCell? = event.getPsiCell()

  /** The selection offset of the cell below [cell]; null on the last cell. */
  fun getNextOffset(cell: PsiCell, sourceCodeLineSpan: Int): Int? =
    (cell.nextSibling as? PsiCell)?.let { getNotebookCellSelectionOffset(it, sourceCodeLineSpan) }

  /** Puts the caret of the event's editor at the offset [offset] gives for [cell]; the editor scrolls to it. */
  fun setCaretAndScrollPosition(cell: PsiCell, event: AnActionEvent, offset: (PsiCell, Int) -> Int?) {
    val editor = event.getData(PlatformDataKeys.EDITOR) ?: return
    offset(cell, sourceCodeLineSpan)?.let { editor.caretModel?.moveToOffset(it) }
  }
}
