// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

/** Here the usages of a named element can be searched for. */
public final class LanguageFindUsages {
  private LanguageFindUsages() {
  }

  public static boolean canFindUsagesFor(PsiElement element) {
    return element instanceof PsiNamedElement && ((PsiNamedElement)element).getName() != null;
  }
}
