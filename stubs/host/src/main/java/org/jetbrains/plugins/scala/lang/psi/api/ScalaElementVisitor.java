// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.plugins.scala.lang.psi.api.base.ScLiteral;
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScMethodCall;

/** Scala elements dispatch to the method of their kind; each falls back to visitScalaElement, then visitElement. */
public abstract class ScalaElementVisitor extends PsiElementVisitor {
  public void visitScalaElement(ScalaPsiElement element) {
    visitElement(element);
  }

  public void visitMethodCallExpression(ScMethodCall call) {
    visitScalaElement(call);
  }

  public void visitLiteral(ScLiteral literal) {
    visitScalaElement(literal);
  }
}
