// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElementVisitor;

public interface PyReferenceExpression extends PyQualifiedExpression {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PyElementVisitor) ((PyElementVisitor)visitor).visitPyReferenceExpression(this);
    else visitor.visitElement(this);
  }
}
