// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

public final class ScreenUtil {
  private ScreenUtil() {
  }

  public static Rectangle getScreenRectangle(Component component) {
    if (GraphicsEnvironment.isHeadless()) return new Rectangle(0, 0, 1024, 768);
    GraphicsConfiguration gc = component != null ? component.getGraphicsConfiguration() : null;
    if (gc == null) {
      gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }
    Rectangle bounds = gc.getBounds();
    Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
    return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                         bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
  }
}
