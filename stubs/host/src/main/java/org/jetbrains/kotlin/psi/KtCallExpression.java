// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElementVisitor;
import java.util.List;

public interface KtCallExpression extends KtExpression {
  List<KtValueArgument> getValueArguments();

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof KtVisitorVoid) ((KtVisitorVoid)visitor).visitCallExpression(this);
    else visitor.visitElement(this);
  }
}
