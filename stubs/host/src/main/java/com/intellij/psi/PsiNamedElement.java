// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  String getName();
}
