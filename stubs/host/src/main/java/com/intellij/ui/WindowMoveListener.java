// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Dragging the component moves its window. */
public class WindowMoveListener extends MouseAdapter {
  private final Component myContent;
  private Point myStart;

  public WindowMoveListener(Component content) {
    myContent = content;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    myStart = e.getLocationOnScreen();
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    Window window = SwingUtilities.getWindowAncestor(myContent);
    if (myStart == null || window == null) return;
    Point now = e.getLocationOnScreen();
    window.setLocation(window.getX() + now.x - myStart.x, window.getY() + now.y - myStart.y);
    myStart = now;
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    myStart = null;
  }
}
