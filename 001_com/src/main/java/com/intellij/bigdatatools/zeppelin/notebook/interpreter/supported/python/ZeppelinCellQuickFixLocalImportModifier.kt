/*
 * Rewrites the quick fixes offered for an unresolved Python reference in a Zeppelin notebook,
 * replacing each auto-import fix with Zeppelin variants that place the import in the first cell,
 * the current cell, or both. Fixes are left as they were when the file is not a Zeppelin view,
 * when the reference is in the first cell, or when the Python PSI or first-cell anchor is missing.
 * The companion check maps a PSI offset back to a cell of the selected notebook editor and reports
 * whether that cell is launched.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.integration.ZeppelinAutoImportUtil
import com.intellij.bigdatatools.zeppelin.language.ZeppelinLanguage
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.bigdatatools.zeppelin.refactoring.ZeppelinExtractRefactoringUtil
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.elementType
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.codeInsight.imports.AutoImportQuickFix
import com.jetbrains.python.inspections.PyUnresolvedReferenceQuickFixProvider
import com.jetbrains.python.psi.impl.PyPsiUtils

class ZeppelinCellQuickFixLocalImportModifier : PyUnresolvedReferenceQuickFixProvider {
  override fun registerQuickFixes(reference: PsiReference, existing: MutableList<LocalQuickFix>) {
    val element = reference.element
    val viewProvider = element.containingFile.viewProvider as? ZeppelinFileViewProvider ?: return
    val firstCell = ZeppelinAutoImportUtil.findFirstCell(element)
    val currentCell = ZeppelinAutoImportUtil.findCurrentCell(element)
    // A reference inside the first cell keeps the original fixes.
    if (firstCell == currentCell) return
    // The first-cell variant is offered only when the notebook starts with Python.
    val isFirstCellPython = ZeppelinAutoImportUtil.startsWithPython(viewProvider)

    val psiFile = viewProvider.getPsi(PythonLanguage.getInstance()) ?: return
    // The first-cell anchor is the first non-whitespace sibling after the second child of the
    // Python PSI; without it, no fixes are rewritten.
    val firstImport = PyPsiUtils.getNextNonWhitespaceSibling(psiFile.firstChild.nextSibling) ?: return
    // Order is preserved: for example, [auto-import A, other B] with a Python first cell becomes
    // [first-cell A, current-cell A, B].
    val newQuickFixes = existing.flatMap { fix ->
      (fix as? AutoImportQuickFix)?.run {
        buildList<LocalQuickFix> {
          if (isFirstCellPython) {
            add(ZeppelinPythonAddFirstImportQuickFix(viewProvider, 1, this@run, psiFile, firstImport))
          }
          // The current-cell variant inserts relative to the reference's start offset and its
          // top-level element.
          add(ZeppelinPythonAddCurrentImportQuickFix(viewProvider, element.textRange.startOffset, this@run,
                                                     ZeppelinExtractRefactoringUtil.getTopLevelElement(element), psiFile))
        }
      } ?: listOf(fix)
    }.toMutableList()
    // The caller's list is updated in place rather than replaced.
    existing.clear()
    existing.addAll(newQuickFixes)
  }

  companion object {
    fun isCellRunning(viewProvider: ZeppelinFileViewProvider,
                      offset: Int): Boolean {
      val project = viewProvider.manager.project
      val editor = FileEditorManager.getInstance(project).selectedEditor as? NotebookEditor ?: return false
      val elementToInsertBefore: PsiElement = viewProvider.findElementAt(offset, ZeppelinLanguage) ?: return false
      // A source element resolves to the start of its parent's previous sibling, and a marker
      // resolves to its own start; any other element type gives false.
      val cellOffset = when {
                         elementToInsertBefore.elementType == ZeppelinTypes.PYTHON_SOURCE -> elementToInsertBefore.parent.prevSibling?.textRange?.startOffset
                         elementToInsertBefore.elementType == ZeppelinTypes.PYTHON_MARKER -> elementToInsertBefore.textRange.startOffset
                         else -> null
                       } ?: return false
      // A cell matches only when its offset equals the computed start exactly; no match gives
      // false.
      return editor.note.cells.filterIsInstance<ZeppelinCell>().find { it.offset == cellOffset }?.isLaunched ?: false
    }
  }
}
