// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.base.patterns;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.scala.lang.psi.api.ScalaPsiElement;
import org.jetbrains.plugins.scala.lang.psi.types.result.Typeable;

/** A name bound by a val or var pattern; its parent's parent is the definition. */
public interface ScReferencePattern extends ScalaPsiElement, PsiNamedElement, Typeable {
  boolean hasModifierProperty(String name);
}
