// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.wm.ToolWindowAnchor;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public abstract class AnchoredButton extends JToggleButton {
  protected AnchoredButton(String text, Icon icon, boolean selected) {
    super(text, icon, selected);
  }

  public abstract ToolWindowAnchor getAnchor();

  public abstract int getMnemonic2();
}
