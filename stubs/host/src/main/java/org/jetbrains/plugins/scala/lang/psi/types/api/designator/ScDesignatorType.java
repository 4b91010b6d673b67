// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types.api.designator;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.scala.lang.psi.types.ScType;

/** The type of a class or object named by its definition. */
public class ScDesignatorType implements ScType {
  private final PsiNamedElement element;

  public ScDesignatorType(PsiNamedElement element) {
    this.element = element;
  }

  /** Its one field: the definition. */
  public Object productElement(int n) {
    if (n != 0) throw new IndexOutOfBoundsException(String.valueOf(n));
    return element;
  }

  @Override
  public String canonicalText() {
    String name = element instanceof PsiClass ? ((PsiClass)element).getQualifiedName() : element.getName();
    return "_root_." + name;
  }

  @Override
  public String toString() { return element.getName(); }
}
