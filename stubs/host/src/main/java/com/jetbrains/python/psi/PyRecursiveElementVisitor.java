// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

/** Visits an element, then each of its children, depth first. */
public class PyRecursiveElementVisitor extends PyElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    super.visitElement(element);
    element.acceptChildren(this);
  }
}
