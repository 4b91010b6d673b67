// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

/** Finds the references to an element through the executors registered as com.intellij.referencesSearch (the stand-in has no index of its own). */
public final class ReferencesSearch {
  public static final ExtensionPointName<QueryExecutor<PsiReference, SearchParameters>> EP_NAME =
    ExtensionPointName.create("com.intellij.referencesSearch");

  private ReferencesSearch() {
  }

  public static Query<PsiReference> search(SearchParameters parameters) {
    // Each executor's references reach the consumer as given, repeats included, while the host's
    // query drops duplicate references.
    return consumer -> {
      for (QueryExecutor<PsiReference, SearchParameters> executor : EP_NAME.getExtensionList()) {
        if (!executor.execute(parameters, consumer)) return false;
      }
      return true;
    };
  }

  public static class SearchParameters {
    private final PsiElement elementToSearch;
    private final SearchScope scope;
    private final boolean ignoreAccessScope;
    private final SearchRequestCollector optimizer;

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope, SearchRequestCollector optimizer) {
      this.elementToSearch = elementToSearch;
      this.scope = scope;
      this.ignoreAccessScope = ignoreAccessScope;
      this.optimizer = optimizer;
    }

    public PsiElement getElementToSearch() {
      return elementToSearch;
    }

    public SearchScope getScopeDeterminedByUser() {
      return scope;
    }

    public boolean isIgnoreAccessScope() {
      return ignoreAccessScope;
    }

    public SearchRequestCollector getOptimizer() {
      return optimizer;
    }
  }
}
