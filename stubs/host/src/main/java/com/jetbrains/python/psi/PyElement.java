// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

/** A shape: the host has no Python parser; a test builds the elements it needs. */
public interface PyElement extends PsiElement {
  default String getName() { return null; }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PyElementVisitor) ((PyElementVisitor)visitor).visitPyElement(this);
    else visitor.visitElement(this);
  }
}
