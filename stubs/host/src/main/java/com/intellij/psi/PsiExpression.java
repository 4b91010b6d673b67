// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

public interface PsiExpression extends PsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof JavaElementVisitor) ((JavaElementVisitor)visitor).visitExpression(this);
    else visitor.visitElement(this);
  }
}
