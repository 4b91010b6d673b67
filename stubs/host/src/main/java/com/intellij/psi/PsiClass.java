// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

public interface PsiClass extends PsiElement {
  String getQualifiedName();
  /** Its direct superclass and interfaces. */
  default PsiClass[] getSupers() { return new PsiClass[0]; }
}
