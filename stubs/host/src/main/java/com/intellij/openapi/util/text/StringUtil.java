// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util.text;

public class StringUtil {
  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength) {
    if (text.length() <= maxLength) return text;
    int prefix = Math.max(0, maxLength - suffixLength - 1);
    return text.substring(0, prefix) + "\u2026" + text.substring(text.length() - suffixLength);
  }

  public static String convertLineSeparators(String text, String separator) {
    return text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", separator);
  }

  public static boolean equals(CharSequence s1, CharSequence s2) {
    if (s1 == null || s2 == null) return s1 == s2;
    return s1.toString().contentEquals(s2);
  }

  public static boolean isNotEmpty(String s) {
    return s != null && !s.isEmpty();
  }

  public static String trimLog(String text, int limit) {
    if (text.length() <= limit) return text;
    return text.substring(0, limit) + "...";
  }

  public static String escapeXmlEntities(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  public static String convertLineSeparators(String text) {
    return text.replace("\r\n", "\n").replace('\r', '\n');
  }

  public static boolean endsWithChar(String s, char suffix) {
    return s != null && !s.isEmpty() && s.charAt(s.length() - 1) == suffix;
  }

  public static String shortenPathWithEllipsis(String path, int maxLength, boolean useEllipsisSymbol) {
    if (path.length() <= maxLength) return path;
    String ellipsis = useEllipsisSymbol ? "\u2026" : "...";
    int suffix = (maxLength - ellipsis.length()) / 2;
    return path.substring(0, maxLength - ellipsis.length() - suffix) + ellipsis + path.substring(path.length() - suffix);
  }
}
