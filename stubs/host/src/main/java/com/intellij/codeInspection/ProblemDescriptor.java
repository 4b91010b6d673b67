// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

/** A problem an inspection found on an element. */
public class ProblemDescriptor {
  private final PsiElement element;
  private final String description;
  private final ProblemHighlightType highlightType;

  public ProblemDescriptor(PsiElement element, String description, ProblemHighlightType highlightType) {
    this.element = element;
    this.description = description;
    this.highlightType = highlightType;
  }

  public PsiElement getPsiElement() { return element; }
  public String getDescriptionTemplate() { return description; }
  public ProblemHighlightType getHighlightType() { return highlightType; }
}
