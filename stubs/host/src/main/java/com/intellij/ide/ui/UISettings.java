// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.ui;

import javax.swing.SwingConstants;

public class UISettings {
  public static final int TABS_NONE = 0;
  private static final UISettings INSTANCE = new UISettings();
  private int editorTabPlacement = SwingConstants.TOP;

  public static UISettings getInstance() {
    return INSTANCE;
  }

  /**
   * Always false here; the platform returns the user's setting.
   */
  public boolean getDisableMnemonics() {
    return false;
  }

  public int getEditorTabPlacement() {
    return editorTabPlacement;
  }

  public void setEditorTabPlacement(int placement) {
    editorTabPlacement = placement;
  }
}
