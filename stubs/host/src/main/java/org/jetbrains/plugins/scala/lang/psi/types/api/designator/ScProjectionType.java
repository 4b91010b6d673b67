// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types.api.designator;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.scala.lang.psi.types.ScType;

/** A type member seen through a prefix, e.g. p.T. */
public interface ScProjectionType extends ScType {
  PsiNamedElement element();
}
