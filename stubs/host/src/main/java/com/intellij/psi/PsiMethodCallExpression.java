// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

public interface PsiMethodCallExpression extends PsiExpression {
  PsiReferenceExpression getMethodExpression();

  PsiExpressionList getArgumentList();

  /** The method called, or null when it does not resolve. */
  PsiMethod resolveMethod();

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof JavaElementVisitor) ((JavaElementVisitor)visitor).visitMethodCallExpression(this);
    else visitor.visitElement(this);
  }
}
