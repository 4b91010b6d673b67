// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public interface ActionPopupMenu {
  JPopupMenu getComponent();

  String getPlace();

  ActionGroup getActionGroup();

  void setTargetComponent(JComponent component);
}
