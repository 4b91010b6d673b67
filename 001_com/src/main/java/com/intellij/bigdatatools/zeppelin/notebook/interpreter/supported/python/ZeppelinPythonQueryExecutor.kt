/*
 * Widens reference searches for Python elements in Zeppelin notebooks. When a search over a
 * user-chosen global scope targets such an element, this executor runs a second search for the
 * same element, scoped to ZeppelinNotebookSearchScope of that element. The references it finds go
 * to the original consumer. The second search carries MySearchParameters, which this executor
 * skips, so it never triggers itself again.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor
import com.jetbrains.python.PythonLanguage

class ZeppelinPythonQueryExecutor : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>() {
  override fun processQuery(queryParameters: ReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {
    // The containing file, its view provider and language are read inside a read action.
    ReadAction.run<RuntimeException> {
      val original = queryParameters.elementToSearch.containingFile ?: return@run
      if (original.viewProvider is ZeppelinFileViewProvider &&
          original.language == PythonLanguage.INSTANCE &&
          queryParameters !is MySearchParameters &&
          queryParameters.scopeDeterminedByUser is GlobalSearchScope) {
        val element = queryParameters.elementToSearch
        val newParams = MySearchParameters(queryParameters, ZeppelinNotebookSearchScope(element))
        ReferencesSearch.search(newParams).forEach(consumer)
      }
    }
  }

  /**
   * Copies the element, the ignore-access flag and the optimizer from the original parameters,
   * replacing only the scope.
   */
  private class MySearchParameters(delegate: ReferencesSearch.SearchParameters,
                                   scope: SearchScope) : ReferencesSearch.SearchParameters(delegate.elementToSearch, scope,
                                                                                           delegate.isIgnoreAccessScope, delegate.optimizer)
}
