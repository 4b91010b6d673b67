// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.statements.params;

import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiParameter;
import org.jetbrains.plugins.scala.lang.psi.api.ScalaPsiElement;
import org.jetbrains.plugins.scala.lang.psi.types.result.Typeable;

public interface ScParameter extends PsiParameter, ScalaPsiElement, PsiNamedElement, Typeable {
  boolean hasAnnotation(String qualifiedName);

  boolean hasModifierProperty(String name);
}
