/*
 * Narrows usage search for Python elements in Zeppelin notebook files to a notebook scope built
 * from the element.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.ScopeOptimizer
import com.intellij.psi.search.SearchScope
import com.jetbrains.python.PythonLanguage

class ZeppelinPythonScopeOptimizer : ScopeOptimizer {
  /**
   * Files, file-less elements and non-Python elements get null, so no narrowing comes from this
   * optimizer.
   */
  override fun getRestrictedUseScope(element: PsiElement): SearchScope? =
    if (element !is PsiFile
        && element.containingFile != null
        && (element.containingFile.viewProvider is ZeppelinFileViewProvider && element.language == PythonLanguage.INSTANCE)) {
      ZeppelinNotebookSearchScope(element)
    }
    else null

}
