// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyStringElement;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.List;

/** A string literal of its string elements (the parts of an implicitly joined literal). */
public class PyStringLiteralExpressionImpl implements PyStringLiteralExpression {
  private final PsiElement parent;
  private final List<PyStringElement> elements;

  public PyStringLiteralExpressionImpl(PsiElement parent, List<PyStringElement> elements) {
    this.parent = parent;
    this.elements = elements;
  }

  public List<PyStringElement> getStringElements() {
    return elements;
  }

  @Override
  public PsiElement getParent() {
    return parent;
  }

  @Override
  public PsiElement[] getChildren() {
    return elements.toArray(new PsiElement[0]);
  }

  @Override
  public Project getProject() {
    return parent.getProject();
  }
}
