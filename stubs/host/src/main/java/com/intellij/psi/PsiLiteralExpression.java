// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

public interface PsiLiteralExpression extends PsiExpression {
  Object getValue();

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof JavaElementVisitor) ((JavaElementVisitor)visitor).visitLiteralExpression(this);
    else visitor.visitElement(this);
  }
}
