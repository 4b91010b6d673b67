// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

/** Visits an element, then its children, depth first. */
public abstract class JavaRecursiveElementVisitor extends JavaElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
