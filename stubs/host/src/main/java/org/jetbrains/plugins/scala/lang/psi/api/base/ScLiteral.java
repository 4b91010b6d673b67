// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.base;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.plugins.scala.lang.psi.api.ScalaElementVisitor;
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScExpression;

public interface ScLiteral extends ScExpression {
  /** The value the literal stands for, e.g. the String of a string literal. */
  Object getValue();

  default boolean isString() { return getValue() instanceof String; }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof ScalaElementVisitor) ((ScalaElementVisitor)visitor).visitLiteral(this);
    else visitor.visitElement(this);
  }
}
