// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

/** Whitespace between the elements of a file. */
public interface PsiWhiteSpace extends PsiElement {
}
