// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.io;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class URLUtil {
  private URLUtil() {
  }

  /** Decodes %XX sequences (UTF-8); a '+' and a malformed sequence stay as they are. */
  public static String unescapePercentSequences(String s) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
        out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else {
        out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
      }
    }
    return out.toString(StandardCharsets.UTF_8);
  }

  private static boolean isHex(char c) {
    return Character.digit(c, 16) >= 0;
  }
}
