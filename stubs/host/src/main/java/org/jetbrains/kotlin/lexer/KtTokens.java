// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.lexer;

import com.intellij.psi.tree.IElementType;

/** The kinds of the Kotlin tokens the project looks for. */
public final class KtTokens {
  public static final IElementType IDENTIFIER = new IElementType("IDENTIFIER");
  /** The closing brace of ${...} in a string template. */
  public static final IElementType LONG_TEMPLATE_ENTRY_END = new IElementType("LONG_TEMPLATE_ENTRY_END");
  /** Literal text in a string template. */
  public static final IElementType REGULAR_STRING_PART = new IElementType("REGULAR_STRING_PART");

  private KtTokens() {
  }
}
