// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** An element that stands for something outside the code (a reference's target); navigate() goes to it. */
public abstract class FakePsiElement implements PsiElement {
  @Override
  public abstract PsiElement getParent();

  @Override
  public Project getProject() { return getParent().getProject(); }

  public String getPresentableText() { return getName(); }

  public String getName() { return null; }

  public void navigate(boolean requestFocus) {
  }
}
