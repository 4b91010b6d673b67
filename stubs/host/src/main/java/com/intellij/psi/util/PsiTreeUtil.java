// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  public static PsiElement findFirstParent(PsiElement element, boolean strict, Condition<? super PsiElement> condition) {
    PsiElement current = strict && element != null ? element.getParent() : element;
    while (current != null && !condition.value(current)) current = current.getParent();
    return current;
  }
}
