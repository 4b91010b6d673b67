// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;

public class RatedResolveResult {
  public static final int RATE_NORMAL = 0;

  private final int rate;
  private final PsiElement element;

  public RatedResolveResult(int rate, PsiElement element) {
    this.rate = rate;
    this.element = element;
  }

  public int getRate() {
    return rate;
  }

  public PsiElement getElement() {
    return element;
  }
}
