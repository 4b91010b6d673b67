// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util.text;

public class StringUtilRt {
  public static String convertLineSeparators(CharSequence text, String separator) {
    return StringUtil.convertLineSeparators(text.toString(), separator);
  }
}
