// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import java.awt.Window;

public final class WindowRoundedCornersManager {
  private WindowRoundedCornersManager() {
  }

  /** Plain Swing windows have square corners. */
  public static boolean isAvailable() {
    return false;
  }

  public static void setRoundedCorners(Window window) {
  }
}
