// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

import java.awt.Component;
import java.awt.event.InputEvent;

public interface JBPopup {
  void showUnderneathOf(Component owner);

  void closeOk(InputEvent e);

  void cancel();

  void show(com.intellij.ui.awt.RelativePoint point);

  /** Shows the popup at the mouse pointer, or in the middle of the focused window. */
  default void showInBestPositionFor(com.intellij.openapi.actionSystem.DataContext dataContext) {
    java.awt.Window window = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    java.awt.PointerInfo pointer = java.awt.MouseInfo.getPointerInfo();
    java.awt.Point point = pointer != null ? pointer.getLocation()
                                           : window != null ? new java.awt.Point(window.getX() + window.getWidth() / 2, window.getY() + window.getHeight() / 2)
                                                            : new java.awt.Point(100, 100);
    show(new com.intellij.ui.awt.RelativePoint(point));
  }
}
