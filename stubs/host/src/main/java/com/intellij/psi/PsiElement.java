// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

/** A shape only: a test builds the elements it needs. */
public interface PsiElement {
  Project getProject();
}
