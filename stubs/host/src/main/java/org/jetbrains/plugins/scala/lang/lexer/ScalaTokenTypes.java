// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public final class ScalaTokenTypes {
  /** The $ before an injection in an interpolated string. */
  public static final IElementType tINTERPOLATED_STRING_INJECTION = new IElementType("tINTERPOLATED_STRING_INJECTION");
  /** The text of a plain string literal, quotes included. */
  public static final IElementType tSTRING = new IElementType("tSTRING");
  /** A run of text of an interpolated string (the first with the opening quote). */
  public static final IElementType tINTERPOLATED_STRING = new IElementType("tINTERPOLATED_STRING");
  public static final TokenSet STRING_LITERAL_TOKEN_SET = TokenSet.create(tSTRING, tINTERPOLATED_STRING);

  private ScalaTokenTypes() {
  }
}
