// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;

  protected PsiReferenceBase(T element) {
    myElement = element;
  }

  @Override
  public T getElement() { return myElement; }

  @Override
  public TextRange getRangeInElement() { return new TextRange(0, myElement.getText().length()); }
}
