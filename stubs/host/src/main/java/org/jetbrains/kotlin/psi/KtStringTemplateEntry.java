// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

/** One part of a string template: literal text or an injected expression. */
public interface KtStringTemplateEntry extends PsiElement {
}
