// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

public final class PathUtil {
  private PathUtil() {
  }

  /**
   * A local file name for the text: characters no file name may hold (path separators, control characters and, unless
   * allowed, dots and spaces at the ends) become '_'.
   */
  public static String suggestFileName(String text, boolean allowDots, boolean allowSpaces) {
    StringBuilder result = new StringBuilder();
    for (char c : text.toCharArray()) {
      boolean bad = c < 32 || "/\\:*?\"<>|".indexOf(c) >= 0 || (!allowSpaces && Character.isWhitespace(c));
      result.append(bad ? '_' : c);
    }
    String name = result.toString();
    if (!allowDots && (name.startsWith(".") || name.endsWith("."))) name = name.replaceAll("^\\.+|\\.+$", "_");
    return name.isEmpty() ? "_" : name;
  }
}
