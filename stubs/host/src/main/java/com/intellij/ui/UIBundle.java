// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import java.text.MessageFormat;
import java.util.Map;

public final class UIBundle {
  /**
   * Holds only four messages, unlike the IntelliJ Platform's full UIBundle.
   */
  private static final Map<String, String> MESSAGES = Map.of(
    "file.name.validator.empty", "File name must not be empty",
    "file.name.validator.absolute", "File name must not be an absolute path",
    "file.name.validator.invalid", "Invalid file name: {0}",
    "io.error.already.exists", "{0} already exists"
  );

  private UIBundle() {
  }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    if (pattern == null) return key;
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
