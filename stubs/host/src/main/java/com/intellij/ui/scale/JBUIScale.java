// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.scale;

public final class JBUIScale {
  private static final float SCALE = Float.parseFloat(System.getProperty("ide.ui.scale", "1"));

  private JBUIScale() {
  }

  public static int scale(int i) {
    return Math.round(i * SCALE);
  }

  public static float scale(float f) {
    return f * SCALE;
  }
}
