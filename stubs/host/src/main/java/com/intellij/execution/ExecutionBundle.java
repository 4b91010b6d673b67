// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution;

import java.util.Map;

/** The host's texts of the run configuration framework that the plug-in asks for. */
public final class ExecutionBundle {
  private static final Map<String, String> TEXTS = Map.of("insert.macros", "Insert Macros");

  public static String message(String key, Object... params) {
    return TEXTS.getOrDefault(key, key);
  }
}
