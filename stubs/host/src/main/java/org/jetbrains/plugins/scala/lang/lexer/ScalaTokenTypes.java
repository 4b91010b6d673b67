// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.lexer;

import com.intellij.psi.tree.IElementType;

public final class ScalaTokenTypes {
  /** The $ before an injection in an interpolated string. */
  public static final IElementType tINTERPOLATED_STRING_INJECTION = new IElementType("tINTERPOLATED_STRING_INJECTION");

  private ScalaTokenTypes() {
  }
}
