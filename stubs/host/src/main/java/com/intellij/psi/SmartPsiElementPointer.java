// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

/** A pointer to a PSI element; null once the element is no longer valid. */
public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();
}
