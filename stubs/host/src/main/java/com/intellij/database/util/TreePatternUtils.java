// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.util;

import com.intellij.database.Dbms;

public final class TreePatternUtils {
  private TreePatternUtils() {
  }

  public static TreePattern parse(Dbms dbms, String text) {
    return new TreePattern(text);
  }
}
