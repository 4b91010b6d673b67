// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
  };

  public void visitElement(PsiElement element) {
  }
}
