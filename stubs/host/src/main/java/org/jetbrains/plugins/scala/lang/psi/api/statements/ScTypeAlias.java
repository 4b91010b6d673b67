// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.statements;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.scala.lang.psi.api.ScalaPsiElement;

public interface ScTypeAlias extends ScalaPsiElement, PsiNamedElement {
  /** The alias in source, for one seen through a substitution. */
  default ScTypeAlias physical() { return this; }
}
