// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  /** The range of the reference, relative to the element's start. */
  TextRange getRangeInElement();

  PsiElement resolve();
}
