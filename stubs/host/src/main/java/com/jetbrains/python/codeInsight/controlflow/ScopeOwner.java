// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.codeInsight.controlflow;

import com.intellij.psi.PsiElement;

public interface ScopeOwner extends PsiElement {
}
