// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.keymap;

public class KeymapManager {
  private static final KeymapManager INSTANCE = new KeymapManager();
  private final Keymap activeKeymap = new Keymap();

  public static KeymapManager getInstance() {
    return INSTANCE;
  }

  public Keymap getActiveKeymap() {
    return activeKeymap;
  }
}
