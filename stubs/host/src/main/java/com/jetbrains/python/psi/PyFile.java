// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiFile;
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner;

public interface PyFile extends PyElement, PsiFile, ScopeOwner {
  @Override
  default String getName() { return PsiFile.super.getName(); }
}
