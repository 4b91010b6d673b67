// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

public final class SystemInfo {
  private static final String OS = System.getProperty("os.name", "").toLowerCase();
  public static final String OS_NAME = System.getProperty("os.name");
  public static final String OS_VERSION = System.getProperty("os.version").toLowerCase();
  public static final boolean isMac = OS.startsWith("mac");
  /**
   * Fixed at false even on macOS, whereas the IDE's flag can be true there when the screen menu
   * bar is used.
   */
  public static final boolean isMacSystemMenu = false;
  public static final boolean isWindows = OS.startsWith("windows");
  public static final boolean isLinux = OS.startsWith("linux");

  private SystemInfo() {
  }
}
