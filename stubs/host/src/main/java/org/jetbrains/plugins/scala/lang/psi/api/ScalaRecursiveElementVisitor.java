// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api;

import com.intellij.psi.PsiElement;

/** Visits an element and then everything under it. */
public abstract class ScalaRecursiveElementVisitor extends ScalaElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    if (element != null) element.acceptChildren(this);
  }
}
