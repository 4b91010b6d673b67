// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElementVisitor;

/** A string literal with its entries in source order. */
public interface KtStringTemplateExpression extends KtExpression {
  KtStringTemplateEntry[] getEntries();

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof KtVisitorVoid) ((KtVisitorVoid)visitor).visitStringTemplateExpression(this);
    else visitor.visitElement(this);
  }
}
