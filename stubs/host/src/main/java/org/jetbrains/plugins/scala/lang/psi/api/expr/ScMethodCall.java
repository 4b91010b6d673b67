// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.expr;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.plugins.scala.lang.psi.api.ImplicitArgumentsOwner;
import org.jetbrains.plugins.scala.lang.psi.api.ScalaElementVisitor;
import scala.collection.immutable.Seq;
import scala.jdk.javaapi.CollectionConverters;

/** A call f(args): its children are the invoked expression and the argument list. */
public interface ScMethodCall extends ScExpression, ImplicitArgumentsOwner {
  ScExpression getInvokedExpr();

  ScArgumentExprList args();

  default Seq<ScExpression> argumentExpressions() {
    return CollectionConverters.asScala(java.util.Arrays.asList(args().findChildrenByClassScala(ScExpression.class))).toList();
  }

  /** The invoked expression under all curried argument lists: f in f(a)(b). */
  default ScExpression deepestInvokedExpr() {
    ScExpression invoked = getInvokedExpr();
    return invoked instanceof ScMethodCall ? ((ScMethodCall)invoked).deepestInvokedExpr() : invoked;
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof ScalaElementVisitor) ((ScalaElementVisitor)visitor).visitMethodCallExpression(this);
    else visitor.visitElement(this);
  }
}
