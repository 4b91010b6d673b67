// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

public final class ExperimentalUI {
  private ExperimentalUI() {
  }

  public static boolean isNewUI() {
    return false;
  }
}
