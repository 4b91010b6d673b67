/*
 * An import quick fix that inherits all its behavior from ZeppelinPythonAddImportQuickFix and
 * replaces only the family name and text shown to the user, both taken from ZepMessagesBundle as
 * importing in the current cell. Where the import goes depends on the insertBefore element the
 * caller supplies.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.python.codeInsight.imports.AutoImportQuickFix

/**
 * Constructor arguments are forwarded unchanged and in the superclass's order, with insertBefore
 * before pyFile.
 */
internal class ZeppelinPythonAddCurrentImportQuickFix(viewProvider: ZeppelinFileViewProvider,
                                                      initialOffset: Int,
                                                      delegate: AutoImportQuickFix,
                                                      insertBefore: PsiElement,
                                                      pyFile: PsiFile) : ZeppelinPythonAddImportQuickFix(viewProvider, initialOffset,
                                                                                                         delegate, insertBefore, pyFile) {
  override fun getFamilyName(): String {
    return ZepMessagesBundle.message("intention.family.name.import.in.current.cell")
  }

  override fun getText(): String {
    return ZepMessagesBundle.message("intention.name.import.this.name.in.current.cell")
  }

}
