// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.expr;

import org.jetbrains.plugins.scala.lang.psi.api.ScalaPsiElement;

/** The parenthesized arguments of a call; its children are the argument expressions. */
public interface ScArgumentExprList extends ScalaPsiElement {
  /** The expression invoked with these arguments: f in f(a). */
  default ScExpression callExpression() {
    return getParent() instanceof ScMethodCall ? ((ScMethodCall)getParent()).getInvokedExpr() : null;
  }
}
