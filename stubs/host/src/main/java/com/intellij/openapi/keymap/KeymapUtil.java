// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.keymap;

public final class KeymapUtil {
  private KeymapUtil() {
  }

  public static String createTooltipText(String text, String actionId) {
    return text;
  }
}
