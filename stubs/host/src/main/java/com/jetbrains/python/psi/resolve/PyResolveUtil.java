// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner;

public final class PyResolveUtil {
  private PyResolveUtil() {
  }

  /**
   * Hands the processor the declarations of the scope (of the name, when one is given). The host's scopes are files,
   * which have no enclosing scope, so the walk stops there; [roof] is not needed for that.
   */
  public static void scopeCrawlUp(PsiScopeProcessor processor, ScopeOwner scopeOwner, String name, PsiElement roof) {
    PsiScopeProcessor named = name == null ? processor : (element, state) ->
      !(element instanceof PsiNamedElement) || !name.equals(((PsiNamedElement)element).getName()) || processor.execute(element, state);
    scopeOwner.processDeclarations(named, ResolveState.initial(), null, scopeOwner);
  }
}
