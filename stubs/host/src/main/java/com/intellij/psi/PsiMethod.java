// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

public interface PsiMethod {
  String getName();

  /** Null for a constructor. */
  PsiType getReturnType();

  PsiClass getContainingClass();

  PsiParameterList getParameterList();
}
