/*
 * Routes notebook editor actions for Zeppelin notes to the Zeppelin editor that is currently
 * selected. Each action handler first resolves the project, the PSI cell under the event and the
 * notebook file through getNotebookExecutionData. It then unwraps the selected editor and passes a
 * callback to ZeppelinEditor.actionNotify. Per-cell actions go through notifyCellAction, and the
 * notebook-wide clear goes through notifyClickAction. The class also builds empty cells by parsing
 * a small dummy note, and it computes where the caret lands when a cell is selected.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCellType
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCell
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiSource
import com.intellij.bigdatatools.notebooks.core.impl.editor.getNoteCell
import com.intellij.bigdatatools.notebooks.core.impl.editor.getVirtualFile
import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookEditorActionService
import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.getPsiCell
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.notebooks.jupyter.nbformat.JupyterCellType
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.language.ZeppelinLanguage
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil

class ZeppelinEditorActionService : NotebookEditorActionService() {
  override val notebookLanguage: Language = ZeppelinLanguage
  override val sourceCodeLineSpan: Int = 0

  /**
   * Every Zeppelin cell counts as executable, whatever its type or content.
   */
  override fun isExecutable(cell: PsiCell, notebookVirtualFile: NotebookVirtualFile) = true

  override fun executeCell(psiCell: PsiCell) {
    TODO("Not yet implemented")
  }

  override fun selectCellBelow(cell: PsiCell, event: AnActionEvent) {
    // At the last cell there is no next sibling, so the caret stays where it is instead of moving.
    cell.nextSibling ?: return
    setCaretAndScrollPosition(cell, event, ::getNextOffset)
  }

  /**
   * Puts the caret just after the first line break found at or after the span, which skips the
   * interpreter line. With span 0 and source "%md\nhi", the break is at 3, so the result is
   * textOffset + 4. If there is no break, or the break is the final character (as in "%md\n"), the
   * offset stays at textOffset + shift.
   */
  override fun getNotebookCellSelectionOffset(psiCell: PsiCell, sourceCodeLineSpan: Int): Int? {
    val psiSource = PsiTreeUtil.getChildOfType(psiCell, PsiSource::class.java) ?: return null
    val text = psiSource.text
    val shift = minOf(psiSource.textLength, sourceCodeLineSpan)
    val newLineIdx = text.indexOf('\n', shift)
    val newShift = if (newLineIdx < 0 || newLineIdx == text.lastIndex) shift
    else shift + newLineIdx + 1

    return psiSource.textOffset + newShift
  }


  /**
   * Markdown cells get a "%md" header. Raw and all other types get a bare "%" header, each
   * followed by two line breaks.
   */
  override fun createEmptyCell(project: Project, cellType: NotebookCellType): ASTNode {
    val noteText = when (cellType) {
      JupyterCellType.MARKDOWN -> "%md\n\n"
      JupyterCellType.RAW -> "%\n\n"
      else -> "%\n\n"
    }

    // Parse a dummy note and copy the node of its cell
    val psiFile = PsiFileFactory.getInstance(project).createFileFromText(ZeppelinLanguage, noteText)
    val rootPsi = psiFile.viewProvider.getPsi(ZeppelinLanguage)
    val note = rootPsi.children[0]

    // The cell is taken as the second child of the parsed note.
    val cell = note.children[1] as PsiCell

    // The node is copied so the returned cell does not stay attached to the throwaway dummy file.
    return cell.node.copyElement()
  }

  fun renameCellTitle(event: AnActionEvent) {
    notifyCellAction(event, ActionType.RENAME_CELL_TITLE)
  }

  override fun runCell(event: AnActionEvent) {
    notifyCellAction(event, ActionType.RUN_CELL)
  }

  override fun runCellAndGoBelow(event: AnActionEvent) {
    notifyCellAction(event, ActionType.RUN_CELL_GO_BELOW)
  }

  override fun runAllBelow(event: AnActionEvent) {
    notifyCellAction(event, ActionType.RUN_BELOW)
  }

  override fun runAllAbove(event: AnActionEvent) {
    notifyCellAction(event, ActionType.RUN_ABOVE)
  }

  override fun stopCell(event: AnActionEvent) {
    notifyCellAction(event, ActionType.STOP)
  }

  override fun clearAllOutputs(e: AnActionEvent) {
    notifyClickAction(e, ActionType.CLEAR_ALL_OUTPUT)
  }

  override fun clearCellOutput(e: AnActionEvent) {
    notifyCellAction(e, ActionType.CLEAR_OUTPUT)
  }


  fun restartInterpreter(event: AnActionEvent) {
    notifyCellAction(event, ActionType.RESTART_INTERPRETER)
  }

  /**
   * Returns null if any of project, PSI cell or virtual file is missing; the notify helpers then
   * do nothing.
   */
  override fun getNotebookExecutionData(event: AnActionEvent): NotebookExecutionData? {
    val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return null
    val psiCell = getPsiCell(event) ?: return null

    val virtualFile = getVirtualFile(psiCell) ?: return null
    return NotebookExecutionData(project = project, psiCell = psiCell, notebookVirtualFile = virtualFile)
  }

  private fun notifyCellAction(event: AnActionEvent, type: ActionType) {
    val executionData = getNotebookExecutionData(event) ?: return
    val (project, psiCell, notebookVirtualFile) = executionData
    val cell = psiCell.getNoteCell() as ZeppelinCell
    // The editor is looked up for the cell's own file and unwrapped from its decorator. If the
    // selected editor is not a ZeppelinEditor, the action is silently dropped.
    val editor = BdiDecoratableEditor.unwrap(FileEditorManager.getInstance(project).getSelectedEditor(notebookVirtualFile))
    (editor as? ZeppelinEditor)?.actionNotify {
      when (type) {
        ActionType.RUN_CELL -> it.runCell(cell)
        ActionType.RENAME_CELL_TITLE -> it.renameCellTitle(cell)
        ActionType.RUN_CELL_GO_BELOW -> it.runCellGoBelow(cell)
        ActionType.RUN_BELOW -> it.runCellBelow(cell)
        ActionType.RUN_ABOVE -> it.runCellAbove(cell)
        ActionType.STOP -> it.stopCell(cell)
        ActionType.CLEAR_OUTPUT -> it.clearCellOutput(cell)
        // Restarting also passes the cell's marker, besides the model cell.
        ActionType.RESTART_INTERPRETER -> it.restartInterpreter(cell, psiCell.cellMarker)
        else -> {
        }
      }
    }
  }

  /**
   * Used only for notebook-wide actions, so the PSI cell is resolved but not used. Any type other
   * than CLEAR_ALL_OUTPUT raises an error inside the callback.
   */
  private fun notifyClickAction(event: AnActionEvent, type: ActionType) {
    val executionData = getNotebookExecutionData(event) ?: return
    val (project, _, notebookVirtualFile) = executionData
    val editor = BdiDecoratableEditor.unwrap(FileEditorManager.getInstance(project).getSelectedEditor(notebookVirtualFile))
    (editor as? ZeppelinEditor)?.actionNotify {
      when (type) {
        ActionType.CLEAR_ALL_OUTPUT -> it.clearAllOutput()
        else -> error("Unspecified action")
      }
    }
  }


  /**
   * Checks whichever editor is selected in the project, not the file the event came from. It gives
   * false when there is no project or the editor is not a Zeppelin one.
   */
  fun hasRunningCells(event: AnActionEvent): Boolean {
    val project = event.project ?: return false
    val editor = BdiDecoratableEditor.unwrap(FileEditorManager.getInstance(project).selectedEditor) as? ZeppelinEditor ?: return false
    return editor.note.hasRunningCells
  }

  /**
   * CLEAR_ALL_OUTPUT is handled only by notifyClickAction; in notifyCellAction it falls into the
   * empty branch.
   */
  private enum class ActionType {
    RUN_CELL,
    RENAME_CELL_TITLE,
    RUN_BELOW,
    RUN_ABOVE,
    STOP,
    CLEAR_OUTPUT,
    CLEAR_ALL_OUTPUT,
    RUN_CELL_GO_BELOW,
    RESTART_INTERPRETER
  }
}
