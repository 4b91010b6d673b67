// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide;

import java.util.Map;
import java.util.function.Supplier;

/** The platform's texts the project asks for. */
public final class IdeBundle {
  private static final Map<String, String> TEXTS = Map.of(
    "action.presentation.EncodingPanel.text", "File Encoding",
    "action.ToggleAction.text.pin.window", "Pin Window",
    "run.anything.hint.initial.text", "Press {0} or {1} to go through the list");

  private IdeBundle() {
  }

  public static String message(String key, Object... params) {
    String text = TEXTS.getOrDefault(key, key);
    return params.length == 0 ? text : java.text.MessageFormat.format(text, params);
  }

  public static Supplier<String> messagePointer(String key) {
    return () -> message(key);
  }
}
