// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.parser;

import com.intellij.psi.tree.IElementType;

public final class ScalaElementType {
  private static final IElementType INTERPOLATED_PREFIX_LITERAL_REFERENCE = new IElementType("INTERPOLATED_PREFIX_LITERAL_REFERENCE");

  private ScalaElementType() {
  }

  /** The s, f or raw before an interpolated string. */
  public static IElementType INTERPOLATED_PREFIX_LITERAL_REFERENCE() { return INTERPOLATED_PREFIX_LITERAL_REFERENCE; }
}
