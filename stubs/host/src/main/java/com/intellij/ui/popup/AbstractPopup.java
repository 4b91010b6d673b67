// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.popup;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/** A popup shown in its own undecorated window; closes on Escape and, unless told otherwise, on a click outside. */
public class AbstractPopup implements JBPopup {
  private final JComponent myContent;
  private final JComponent myPreferredFocus;
  private final boolean myResizable;
  private final boolean myFocusable;
  private final List<JBPopupListener> myListeners;
  private boolean myCancelOnClickOutside = true;
  private com.intellij.openapi.util.Computable<Boolean> myCancelCallback;
  private JWindow myWindow;
  private AWTEventListener myOutsideClickListener;

  public AbstractPopup(JComponent content, JComponent preferredFocus, boolean resizable, boolean focusable,
                       List<JBPopupListener> listeners) {
    myContent = content;
    myPreferredFocus = preferredFocus;
    myResizable = resizable;
    myFocusable = focusable;
    myListeners = new ArrayList<>(listeners);
  }

  @Override
  public void showUnderneathOf(Component owner) {
    Point location = owner.getLocationOnScreen();
    location.y += owner.getHeight();
    show(owner, location);
  }

  @Override
  public void show(com.intellij.ui.awt.RelativePoint point) {
    show(point.getComponent(), point.getScreenPoint());
  }

  private void show(Component owner, Point location) {
    if (myWindow != null) return;
    JWindow window = new JWindow(SwingUtilities.getWindowAncestor(owner));
    window.setFocusableWindowState(myFocusable);
    JPanel root = new JPanel(new BorderLayout());
    Color border = UIManager.getColor("Component.borderColor");
    root.setBorder(BorderFactory.createLineBorder(border != null ? border : Color.GRAY));
    root.add(myContent, BorderLayout.CENTER);
    if (myResizable) addResizeCorner(root, window);
    window.setContentPane(root);
    window.getRootPane().registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                JComponent.WHEN_IN_FOCUSED_WINDOW);
    window.pack();
    window.setLocation(location);
    window.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        close(false);
      }
    });
    myWindow = window;
    myOutsideClickListener = event -> {
      if (event.getID() == MouseEvent.MOUSE_PRESSED && myCancelOnClickOutside && myWindow != null) {
        Object source = event.getSource();
        if (!(source instanceof Component) || !SwingUtilities.isDescendingFrom((Component)source, myWindow)) cancel();
      }
    };
    Toolkit.getDefaultToolkit().addAWTEventListener(myOutsideClickListener, AWTEvent.MOUSE_EVENT_MASK);
    window.setVisible(true);
    if (myFocusable) {
      (myPreferredFocus != null && SwingUtilities.isDescendingFrom(myPreferredFocus, window) ? myPreferredFocus : myContent)
        .requestFocusInWindow();
    }
  }

  private static void addResizeCorner(JPanel root, JWindow window) {
    JComponent corner = new JPanel();
    corner.setOpaque(false);
    corner.setPreferredSize(new Dimension(8, 8));
    corner.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
    MouseAdapter drag = new MouseAdapter() {
      @Override
      public void mouseDragged(MouseEvent e) {
        Point p = SwingUtilities.convertPoint(corner, e.getPoint(), window);
        window.setSize(Math.max(20, p.x), Math.max(20, p.y));
        window.validate();
      }
    };
    corner.addMouseMotionListener(drag);
    JPanel south = new JPanel(new BorderLayout());
    south.setOpaque(false);
    south.add(corner, BorderLayout.EAST);
    root.add(south, BorderLayout.SOUTH);
  }

  @Override
  public void closeOk(InputEvent e) {
    close(true);
  }

  public void setCancelCallback(com.intellij.openapi.util.Computable<Boolean> callback) {
    myCancelCallback = callback;
  }

  @Override
  public void cancel() {
    if (myCancelCallback != null && !Boolean.TRUE.equals(myCancelCallback.compute())) return;
    close(false);
  }

  private void close(boolean ok) {
    JWindow window = myWindow;
    if (window == null) return;
    myWindow = null;
    Toolkit.getDefaultToolkit().removeAWTEventListener(myOutsideClickListener);
    window.dispose();
    LightweightWindowEvent event = new LightweightWindowEvent(this, ok);
    for (JBPopupListener listener : myListeners) listener.onClosed(event);
  }
}
