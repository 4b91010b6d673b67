// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find;

public final class FindBundle {
  private FindBundle() {
  }

  public static String message(String key, Object... params) {
    if ("find.incorrect.regexp".equals(key)) return "Incorrect regular expression";
    return key;
  }
}
