// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.ui;

public class LafManager {
  private static final LafManager INSTANCE = new LafManager();

  public static LafManager getInstance() {
    return INSTANCE;
  }
}
