// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

/** The host hands every element of an open file of the annotator's language to it. */
public interface Annotator {
  void annotate(PsiElement element, AnnotationHolder holder);
}
