// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElementVisitor;

/** Kotlin elements dispatch to the method of their kind, which falls back to visitElement. */
public class KtVisitorVoid extends PsiElementVisitor {
  public void visitCallExpression(KtCallExpression expression) {
    visitElement(expression);
  }

  public void visitStringTemplateExpression(KtStringTemplateExpression expression) {
    visitElement(expression);
  }
}
