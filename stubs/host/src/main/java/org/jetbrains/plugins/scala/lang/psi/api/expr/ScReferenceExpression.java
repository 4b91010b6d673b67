// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.expr;

import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.scala.lang.resolve.ScalaResolveResult;
import scala.Option;

public interface ScReferenceExpression extends ScExpression {
  /** All targets the name may stand for. */
  ScalaResolveResult[] multiResolveScala(boolean incomplete);

  /** The single target, else null. */
  default PsiElement resolve() {
    ScalaResolveResult[] results = multiResolveScala(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  /** The qualifier before the dot, e.g. a in a.f. */
  Option<ScExpression> smartQualifier();
}
