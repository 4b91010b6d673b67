// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;

public interface PyTargetExpression extends PyQualifiedExpression, PsiNamedElement {
  @Override
  String getName();
}
