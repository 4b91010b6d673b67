// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.resolve;

import com.intellij.psi.PsiNamedElement;

/** The target of a resolved reference. */
public class ScalaResolveResult {
  private final PsiNamedElement element;

  public ScalaResolveResult(PsiNamedElement element) {
    this.element = element;
  }

  public PsiNamedElement element() { return element; }

  public PsiNamedElement getElement() { return element; }
}
