// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.impl.expr;

import org.jetbrains.plugins.scala.lang.psi.api.expr.ScReferenceExpression;

/** The s, f or raw before an interpolated string, a reference to the interpolator. */
public interface ScInterpolatedExpressionPrefix extends ScReferenceExpression {
}
