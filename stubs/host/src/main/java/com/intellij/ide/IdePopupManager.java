// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide;

import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

public class IdePopupManager {
  /** Closes open Swing popup menus; returns whether any was open. */
  public boolean closeAllPopups(boolean forceRestoreFocus) {
    boolean open = MenuSelectionManager.defaultManager().getSelectedPath().length > 0;
    MenuSelectionManager.defaultManager().clearSelectedPath();
    return open;
  }
}
