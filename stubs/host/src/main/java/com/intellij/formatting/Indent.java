// Stand-in for the IDE host, written from this project's calls.
package com.intellij.formatting;

/** A shape: the indent of a block relative to its parent. */
public final class Indent {
  private static final Indent NONE = new Indent();

  private Indent() {
  }

  public static Indent getNoneIndent() {
    return NONE;
  }
}
