// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.scala.lang.psi.types.api.designator.ScDesignatorType;

public final class ScalaType {
  private ScalaType() {
  }

  /** The type of the class or object [element] defines. */
  public static ScType designator(PsiNamedElement element) {
    return new ScDesignatorType(element);
  }
}
