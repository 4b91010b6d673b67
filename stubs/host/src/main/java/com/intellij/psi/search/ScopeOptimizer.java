// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.search;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/** Narrows where an element can be used (extension point com.intellij.useScopeOptimizer). */
public interface ScopeOptimizer {
  ExtensionPointName<ScopeOptimizer> EP_NAME = ExtensionPointName.create("com.intellij.useScopeOptimizer");

  SearchScope getRestrictedUseScope(PsiElement element);
}
