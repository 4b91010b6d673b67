// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.codeStyle;

import java.util.ArrayList;
import java.util.List;

public final class NameUtil {
  private NameUtil() {
  }

  public static List<String> nameToWordsLowerCase(String name) {
    List<String> words = new ArrayList<>();
    StringBuilder word = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // Unlike the host's NameUtil, an all-caps run such as XMLHttp stays one word here.
      boolean boundary = !Character.isLetterOrDigit(c) ||
                         (Character.isUpperCase(c) && i > 0 && Character.isLowerCase(name.charAt(i - 1)));
      if (boundary && word.length() > 0) {
        words.add(word.toString().toLowerCase());
        word.setLength(0);
      }
      if (Character.isLetterOrDigit(c)) word.append(c);
    }
    if (word.length() > 0) words.add(word.toString().toLowerCase());
    return words;
  }
}
