/*
 * Claims find usages for valid Python elements that sit in a Zeppelin notebook file or are
 * generated Zeppelin builtins, and hands each one to ZeppelinPythonFindUsagesHandler.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.lang.findUsages.LanguageFindUsages
import com.intellij.psi.PsiElement
import com.jetbrains.python.PythonLanguage

class ZeppelinPythonFindUsagesHandlerFactory : FindUsagesHandlerFactory() {
  override fun canFindUsages(element: PsiElement): Boolean {
    // The null check on containingFile comes before its viewProvider is read. The final language
    // check keeps elements whose language offers no find-usages support out of this factory.
    return element.isValid &&
           element.containingFile != null &&
           element.language == PythonLanguage.INSTANCE &&
           (element.containingFile.viewProvider is ZeppelinFileViewProvider ||
            ZeppelinPythonSparkBuiltinResolveService.isZeppelinGeneratedBuiltin(element)) && LanguageFindUsages.canFindUsagesFor(element)
  }

  override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler {
    return ZeppelinPythonFindUsagesHandler(element)
  }
}
