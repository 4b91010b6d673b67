/*
 * Wraps an existing Python auto-import fix so it can run inside a Zeppelin notebook cell. The
 * constructor copies the delegate's reference data, re-registers each usable import candidate, and
 * keeps a smart pointer to the element the new import must precede. createAction builds the import
 * action against that element. applyFix, isAvailable and generatePreview first check that the cell
 * at initialOffset is not running; if it is, the fix is hidden, applying does nothing, and the
 * preview shows an error message.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.python.codeInsight.imports.AutoImportQuickFix
import com.jetbrains.python.codeInsight.imports.ImportFromExistingAction
import com.jetbrains.python.psi.resolve.QualifiedNameFinder

abstract class ZeppelinPythonAddImportQuickFix(private val viewProvider: ZeppelinFileViewProvider,
                                               private val initialOffset: Int,
                                               delegate: AutoImportQuickFix,
                                               insertBefore: PsiElement,
                                               pyFile: PsiFile) : AutoImportQuickFix(delegate.startElement,
                                                                                     delegate.referenceType,
                                                                                     delegate.nameToImport,
                                                                                     delegate.isUseQualifiedImport) {

  /**
   * A smart pointer rather than the raw element, so the anchor can be re-found after edits made
   * before the fix runs; it yields null once the anchor is gone.
   */
  private val insertBefore: SmartPsiElementPointer<PsiElement>

  init {
    this.insertBefore = SmartPointerManager.getInstance(pyFile.project).createSmartPsiElementPointer(insertBefore)
    // Candidates without an importable or a file are skipped. An existing import statement is
    // reused when the candidate has one. Otherwise the candidate's own path is used, or a
    // canonical path is computed relative to pyFile. A candidate with neither is dropped.
    for (candidate in delegate.candidates) {
      val importable = candidate.importable ?: continue
      val file = candidate.file ?: continue
      val reusableImportElement = candidate.importElement
      if (reusableImportElement != null) {
        addImport(importable, file, reusableImportElement, null, candidate.asName)
      }
      else {
        val importPath =
          candidate.path ?: QualifiedNameFinder.findCanonicalImportPath(importable, pyFile)
        if (importPath != null) {
          addImport(importable, file, null, importPath, candidate.asName)
        }
      }
    }
  }

  override fun applyFix() {
    // Checked again at apply time because the cell may have started running after availability was
    // shown.
    if (!availableInner())
      return

    super.applyFix()
  }

  override fun createAction(): ImportFromExistingAction? {
    val element = insertBefore.element
    // The anchor was deleted or invalidated, so there is no place to insert the import and no
    // action is built.
    if (element == null) {
      return null
    }
    return ImportFromExistingAction(startElement, candidates, nameToImport, element, isUseQualifiedImport, false)
  }

  /**
   * Makes this fix rank ahead of other intentions offered at the same spot.
   */
  override fun getPriority(): PriorityAction.Priority {
    return PriorityAction.Priority.TOP
  }

  override fun isAvailable(): Boolean {
    return super.isAvailable() && availableInner()
  }

  private fun availableInner(): Boolean {
    return !ZeppelinCellQuickFixLocalImportModifier.isCellRunning(viewProvider, initialOffset)
  }

  /**
   * While the cell is running, shows the running-cell message instead of a diff, matching the
   * state in which applyFix would do nothing.
   */
  override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
    return if (availableInner()) {
      super.generatePreview(project, previewDescriptor)
    }
    else {
      IntentionPreviewInfo.Html(ZepMessagesBundle.message("intention.error.text.running.cell"))
    }
  }
}
