// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

public final class ExceptionUtil {
  private ExceptionUtil() {
  }

  /** The message of the throwable, or the default when it has none. */
  public static String getNonEmptyMessage(Throwable t, String defaultMessage) {
    String message = t.getMessage();
    return message == null || message.isBlank() ? defaultMessage : message;
  }
}
