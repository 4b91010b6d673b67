// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.minimap;

/** The editor minimap; the host's editors draw none, so there is nothing to update. */
public final class MinimapService {
  private static final MinimapService INSTANCE = new MinimapService();

  public static MinimapService getInstance() {
    return INSTANCE;
  }

  public void updateAllEditors() {
  }
}
