// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.scope;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

/** Gets each declaration a scope holds (see PsiElement.processDeclarations); false stops the walk. */
public interface PsiScopeProcessor {
  boolean execute(PsiElement element, ResolveState state);
}
