// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects the annotations of one element; the builder's range defaults to the element's. */
public class AnnotationHolder {
  private final List<Annotation> annotations;
  private PsiElement element;

  public AnnotationHolder(List<Annotation> sink) {
    annotations = sink;
  }

  public void setCurrentElement(PsiElement element) {
    this.element = element;
  }

  public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) {
    return new AnnotationBuilder(this, severity, message, element == null ? null : element.getTextRange());
  }

  void add(Annotation annotation) {
    annotations.add(annotation);
  }
}
