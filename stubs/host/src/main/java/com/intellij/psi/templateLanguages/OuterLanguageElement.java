// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;

/** A part of a file's text that belongs to another language of its view provider. */
public interface OuterLanguageElement extends PsiElement {
}
