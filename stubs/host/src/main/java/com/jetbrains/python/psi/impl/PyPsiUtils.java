// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

public final class PyPsiUtils {
  private PyPsiUtils() {
  }

  /** The first sibling after the element that is not whitespace; null when there is none. */
  public static PsiElement getNextNonWhitespaceSibling(PsiElement element) {
    PsiElement next = element == null ? null : element.getNextSibling();
    while (next instanceof PsiWhiteSpace) next = next.getNextSibling();
    return next;
  }
}
