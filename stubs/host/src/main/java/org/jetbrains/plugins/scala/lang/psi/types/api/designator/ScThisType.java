// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types.api.designator;

import org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef.ScTemplateDefinition;
import org.jetbrains.plugins.scala.lang.psi.types.ScType;

/** C.this.type */
public class ScThisType implements ScType {
  private final ScTemplateDefinition element;

  public ScThisType(ScTemplateDefinition element) {
    this.element = element;
  }

  public Object productElement(int n) {
    if (n != 0) throw new IndexOutOfBoundsException(String.valueOf(n));
    return element;
  }

  @Override
  public String canonicalText() { return "_root_." + element.getQualifiedName() + ".this.type"; }

  @Override
  public String toString() { return canonicalText(); }
}
