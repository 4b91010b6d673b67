// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public interface KtValueArgument extends PsiElement {
  KtExpression getArgumentExpression();
}
