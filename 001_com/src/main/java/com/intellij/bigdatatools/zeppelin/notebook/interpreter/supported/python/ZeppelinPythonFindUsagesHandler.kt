/*
 * Find-usages handler for Python elements in Zeppelin notebooks, with a scope chosen per element.
 * Generated Spark builtins search across multiple notebooks, and any other element searches only
 * its own notebook. The options always request usages and text occurrences. The dialog variant
 * keeps that scope but turns text occurrences off.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.find.findUsages.AbstractFindUsagesDialog
import com.intellij.find.findUsages.CommonFindUsagesDialog
import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiElement

class ZeppelinPythonFindUsagesHandler(psiElement: PsiElement) : FindUsagesHandler(psiElement) {

  override fun getFindUsagesOptions(): FindUsagesOptions {
    val psiElement = psiElement
    val scope =
      if (ZeppelinPythonSparkBuiltinResolveService.isZeppelinGeneratedBuiltin(psiElement))
        ZeppelinMultipleNotebooksSearchScope.createScope(project)
      else
        ZeppelinNotebookSearchScope(psiElement)

    val options = FindUsagesOptions(scope)

    options.isUsages = true
    options.isSearchForTextOccurrences = true
    return options
  }

  /**
   * Ignores the data context, so every entry point gets the same element-based scope.
   */
  override fun getFindUsagesOptions(dataContext: DataContext?): FindUsagesOptions {
    return findUsagesOptions
  }

  override fun getFindUsagesDialog(isSingleFile: Boolean, toShowInNewTab: Boolean, mustOpenInNewTab: Boolean): AbstractFindUsagesDialog {
    // disable show usages to new toolbox tab
    return object : CommonFindUsagesDialog(psiElement, project, findUsagesOptions, false, false, false, this) {
      /**
       * Overwrites whatever the user picked in the dialog with the handler's scope, so the search
       * never leaves the notebook scope.
       */
      override fun calcFindUsagesOptions(options: FindUsagesOptions?) {
        options?.searchScope = findUsagesOptions.searchScope
        options?.isSearchForTextOccurrences = false
      }
    }
  }
}
