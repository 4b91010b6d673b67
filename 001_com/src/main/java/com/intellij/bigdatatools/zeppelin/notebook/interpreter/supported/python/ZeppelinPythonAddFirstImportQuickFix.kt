/*
 * An import quick fix that inherits all its behavior from ZeppelinPythonAddImportQuickFix and
 * overrides only its family name and text, read from ZepMessagesBundle as importing in the first
 * cell. The placement of the import comes from the insertBefore element given by the caller.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.python.codeInsight.imports.AutoImportQuickFix

/**
 * Takes pyFile before insertBefore, the reverse of the current-cell variant, and swaps them back
 * when calling the superclass.
 */
class ZeppelinPythonAddFirstImportQuickFix(viewProvider: ZeppelinFileViewProvider,
                                           initialOffset: Int,
                                           delegate: AutoImportQuickFix,
                                           pyFile: PsiFile,
                                           insertBefore: PsiElement) : ZeppelinPythonAddImportQuickFix(viewProvider, initialOffset,
                                                                                                       delegate, insertBefore, pyFile) {
  override fun getFamilyName(): String {
    return ZepMessagesBundle.message("intention.family.name.import.in.first.cell")
  }

  override fun getText(): String {
    return ZepMessagesBundle.message("intention.name.import.this.name.in.first.cell")
  }
}
