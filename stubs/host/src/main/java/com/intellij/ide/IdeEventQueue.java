// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide;

public class IdeEventQueue {
  private static final IdeEventQueue INSTANCE = new IdeEventQueue();
  private final IdePopupManager myPopupManager = new IdePopupManager();

  public static IdeEventQueue getInstance() {
    return INSTANCE;
  }

  public IdePopupManager getPopupManager() {
    return myPopupManager;
  }
}
