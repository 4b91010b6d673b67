// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Dragging within the border insets of the content resizes its window. */
public class WindowResizeListener extends MouseAdapter {
  private final Component myContent;
  private final Insets myBorder;
  private int myCursorType = Cursor.DEFAULT_CURSOR;
  private Point myStart;
  private Rectangle myStartBounds;

  public WindowResizeListener(Component content, Insets border, Icon corner) {
    myContent = content;
    myBorder = border;
  }

  protected void setCursor(Component content, Cursor cursor) {
    content.setCursor(cursor);
  }

  /**
   * Only the right and bottom edges resize here; the IntelliJ Platform's listener also resizes
   * from the left and top edges.
   */
  private int cursorAt(MouseEvent e) {
    Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), myContent);
    boolean right = p.x >= myContent.getWidth() - myBorder.right;
    boolean bottom = p.y >= myContent.getHeight() - myBorder.bottom;
    if (right && bottom) return Cursor.SE_RESIZE_CURSOR;
    if (right) return Cursor.E_RESIZE_CURSOR;
    if (bottom) return Cursor.S_RESIZE_CURSOR;
    return Cursor.DEFAULT_CURSOR;
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    if (myStart != null) return;
    myCursorType = cursorAt(e);
    setCursor(myContent, Cursor.getPredefinedCursor(myCursorType));
  }

  @Override
  public void mousePressed(MouseEvent e) {
    Window window = SwingUtilities.getWindowAncestor(myContent);
    if (myCursorType == Cursor.DEFAULT_CURSOR || window == null) return;
    myStart = e.getLocationOnScreen();
    myStartBounds = window.getBounds();
    e.consume();
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    Window window = SwingUtilities.getWindowAncestor(myContent);
    if (myStart == null || window == null) return;
    Point now = e.getLocationOnScreen();
    int width = myStartBounds.width + (myCursorType == Cursor.S_RESIZE_CURSOR ? 0 : now.x - myStart.x);
    int height = myStartBounds.height + (myCursorType == Cursor.E_RESIZE_CURSOR ? 0 : now.y - myStart.y);
    window.setSize(Math.max(width, window.getMinimumSize().width), Math.max(height, window.getMinimumSize().height));
    e.consume();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    myStart = null;
  }
}
