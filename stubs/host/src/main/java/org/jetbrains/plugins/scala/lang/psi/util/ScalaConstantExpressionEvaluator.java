// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.scala.lang.psi.api.base.ScLiteral;
import org.jetbrains.plugins.scala.lang.psi.api.base.patterns.ScReferencePattern;
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScExpression;
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScReferenceExpression;
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScPatternDefinition;

/** Folds literals and references to vals initialized with constants; anything else is not a constant (null). */
public class ScalaConstantExpressionEvaluator {
  public Object computeConstantExpression(PsiElement expression, boolean throwExceptionOnOverflow) {
    if (expression instanceof ScLiteral) return ((ScLiteral)expression).getValue();
    if (!(expression instanceof ScReferenceExpression)) return null;
    PsiElement target = ((ScReferenceExpression)expression).resolve();
    if (!(target instanceof ScReferencePattern) || ((ScReferencePattern)target).hasModifierProperty("var")) return null;
    PsiElement definition = target.getParent() == null ? null : target.getParent().getParent();
    if (!(definition instanceof ScPatternDefinition)) return null;
    for (PsiElement child : definition.getChildren()) {
      if (child instanceof ScExpression) return computeConstantExpression(child, throwExceptionOnOverflow);
    }
    return null;
  }
}
