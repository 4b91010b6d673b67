// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.expr;

import scala.Option;

public interface ScBlockExpr extends ScExpression {
  /** The last expression of the block, which gives its value. */
  Option<ScExpression> resultExpression();
}
