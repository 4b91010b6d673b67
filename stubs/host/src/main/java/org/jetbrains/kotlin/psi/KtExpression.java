// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

/** A shape: Kotlin files get no parser in the host; a test builds the elements it needs. */
public interface KtExpression extends PsiElement {
}
