// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import java.awt.Dimension;
import java.util.List;

public interface ActionToolbar {
  /**
   * Unscaled pixels here; the platform scales these sizes with the IDE's UI scale.
   */
  Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);
  Dimension NAVBAR_MINIMUM_BUTTON_SIZE = new Dimension(20, 20);
  int NOWRAP_LAYOUT_POLICY = 0;
  int WRAP_LAYOUT_POLICY = 1;
  int AUTO_LAYOUT_POLICY = 2;

  JComponent getComponent();

  String getPlace();

  ActionGroup getActionGroup();

  void setTargetComponent(JComponent component);

  JComponent getTargetComponent();

  int getLayoutPolicy();

  void setLayoutPolicy(int layoutPolicy);

  void setOrientation(int orientation);

  void setMinimumButtonSize(Dimension size);

  void setReservePlaceAutoPopupIcon(boolean reserve);

  void updateActionsImmediately();

  List<AnAction> getActions();
}
