// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElementVisitor;

public class PyElementVisitor extends PsiElementVisitor {
  public void visitPyElement(PyElement node) {
    visitElement(node);
  }

  public void visitPyReferenceExpression(PyReferenceExpression node) {
    visitPyElement(node);
  }
}
