// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

public abstract class JavaElementVisitor extends PsiElementVisitor {
  public void visitExpression(PsiExpression expression) { visitElement(expression); }
  public void visitMethodCallExpression(PsiMethodCallExpression expression) { visitExpression(expression); }
  public void visitLiteralExpression(PsiLiteralExpression expression) { visitExpression(expression); }
}
