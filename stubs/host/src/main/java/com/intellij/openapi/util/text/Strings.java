// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util.text;

public final class Strings {
  public static final CharSequence EMPTY_CHAR_SEQUENCE = "";

  private Strings() {
  }
}
