// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A transparent glass pane of a root pane. Mouse preprocessors see every mouse event inside the root pane before its
 * components do (events are given in root pane coordinates).
 */
public class IdeGlassPaneImpl extends JPanel {
  private static final String PRE_PROCESSED_CURSOR = "SuperCursor";
  private final JRootPane myRootPane;

  public IdeGlassPaneImpl(JRootPane rootPane) {
    myRootPane = rootPane;
    setOpaque(false);
  }

  /**
   * In this stub the requestor is ignored and the root pane's cursor is simply replaced.
   */
  public void setCursor(Cursor cursor, Object requestor) {
    myRootPane.setCursor(cursor);
  }

  public static void savePreProcessedCursor(JComponent component, Cursor cursor) {
    component.putClientProperty(PRE_PROCESSED_CURSOR, cursor);
  }

  public void addMousePreprocessor(MouseListener listener, Disposable parent) {
    addPreprocessor(e -> {
      switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED -> listener.mousePressed(e);
        case MouseEvent.MOUSE_RELEASED -> listener.mouseReleased(e);
        case MouseEvent.MOUSE_CLICKED -> listener.mouseClicked(e);
        default -> { }
      }
    }, AWTEvent.MOUSE_EVENT_MASK, parent);
  }

  public void addMouseMotionPreprocessor(MouseMotionListener listener, Disposable parent) {
    addPreprocessor(e -> {
      if (e.getID() == MouseEvent.MOUSE_MOVED) listener.mouseMoved(e);
      else if (e.getID() == MouseEvent.MOUSE_DRAGGED) listener.mouseDragged(e);
    }, AWTEvent.MOUSE_MOTION_EVENT_MASK, parent);
  }

  private interface Handler {
    void handle(MouseEvent e);
  }

  private void addPreprocessor(Handler handler, long mask, Disposable parent) {
    AWTEventListener listener = event -> {
      if (!(event instanceof MouseEvent e) || e.getComponent() == null) return;
      if (!SwingUtilities.isDescendingFrom(e.getComponent(), myRootPane)) return;
      // Listeners get a converted copy inside a toolkit listener, so consuming it never stops the
      // original event here, unlike the platform, where a consumed event goes no further.
      handler.handle(SwingUtilities.convertMouseEvent(e.getComponent(), e, myRootPane));
    };
    Toolkit.getDefaultToolkit().addAWTEventListener(listener, mask);
    Disposer.register(parent, () -> Toolkit.getDefaultToolkit().removeAWTEventListener(listener));
  }
}
