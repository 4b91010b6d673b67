package com.intellij.bigdatatools.notebooks.core.impl.editor

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCell
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookPsiFile
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

object NotebookEditorUtils {
  /** The cells of the note's PSI, in the order of its text; none when the file has no notebook PSI. */
  fun getPsiCells(project: Project, file: NotebookVirtualFile): List<PsiCell> = file.getNotebookPsiFileFile(project)?.cells ?: emptyList()

  /** Builds the PSI of the editor's note again, so its cells take the languages their interpreters run now. */
  fun refreshHighlight(editor: NotebookEditor) = PsiManager.getInstance(editor.project).dropPsiCaches()
}

/** The PSI file of the editor's document; null for an editor without a project or a document without PSI. */
fun Editor.getPsiFile(): PsiFile? = project?.let { PsiDocumentManager.getInstance(it).getPsiFile(document) }

fun NotebookVirtualFile.getNotebookPsiFileFile(project: Project): NotebookPsiFile? =
  PsiManager.getInstance(project).findFile(this) as? NotebookPsiFile

/** The notebook file of the cell's PSI. */
fun getVirtualFile(psiCell: PsiCell): NotebookVirtualFile? = psiCell.containingFile?.virtualFile as? NotebookVirtualFile

/** The note's cell this PSI cell shows: the note's cell at the same place among the cells. */
fun PsiCell.getNoteCell(): NotebookCell? {
  val file = containingFile as? NotebookPsiFile ?: return null
  val notebook = (file.virtualFile as? NotebookVirtualFile)?.notebook ?: return null
  return notebook.cells.getOrNull(file.cells.indexOf(this))
}

/** The PSI cell that shows this cell in the editor's text. */
fun NotebookCell.psiCell(editor: Editor): PsiCell? = (editor.getPsiFile() as? NotebookPsiFile)?.cells?.getOrNull(indexInNote)

/** The note's cell under the caret of the context's editor (the first cell when the caret is before every cell). */
fun DataContext.getNotebookCellByOffset(): NotebookCell? {
  val editor = getData(CommonDataKeys.EDITOR) ?: return null
  val cells = (editor.getPsiFile() as? NotebookPsiFile)?.cells ?: return null
  val offset = editor.caretModel?.offset ?: return null
  val psiCell = cells.lastOrNull { it.textRange.startOffset <= offset } ?: cells.firstOrNull()
  return psiCell?.getNoteCell()
}
