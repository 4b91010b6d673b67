// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.util;

/** Which namespaces of a data source are introspected, as "database:schema" globs. */
public final class TreePattern {
  private final String myText;

  public TreePattern(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }
}
