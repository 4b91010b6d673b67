// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.event.MouseEvent;

public final class MouseEventAdapter {
  private MouseEventAdapter() {
  }

  public static void redispatch(MouseEvent event, Component target) {
    if (target != null) target.dispatchEvent(SwingUtilities.convertMouseEvent(event.getComponent(), event, target));
  }
}
