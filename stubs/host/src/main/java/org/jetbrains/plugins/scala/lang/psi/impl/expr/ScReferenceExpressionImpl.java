// Stand-in for the IDE host (its Scala plug-in), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.impl.expr;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScReferenceExpression;

/** A reference expression that is its own reference; a test builds the elements it needs. */
public abstract class ScReferenceExpressionImpl implements ScReferenceExpression, PsiReference {
  @Override
  public ScReferenceExpressionImpl getElement() {
    return this;
  }

  public String getCanonicalText() {
    return getText();
  }

  @Override
  public TextRange getRangeInElement() {
    return new TextRange(0, getText().length());
  }

  @Override
  public PsiElement resolve() {
    return ScReferenceExpression.super.resolve();
  }
}
