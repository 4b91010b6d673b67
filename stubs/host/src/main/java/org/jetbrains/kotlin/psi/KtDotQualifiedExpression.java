// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

/** a.b(): its children are the receiver and the selector. */
public interface KtDotQualifiedExpression extends KtExpression {
  default KtExpression getReceiverExpression() {
    return (KtExpression)getChildren()[0];
  }

  default KtExpression getSelectorExpression() {
    PsiElement[] children = getChildren();
    return children.length > 1 ? (KtExpression)children[1] : null;
  }
}
