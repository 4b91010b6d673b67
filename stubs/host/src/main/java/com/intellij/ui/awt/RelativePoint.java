// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.awt;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;

public class RelativePoint {
  private final Component component;
  private final Point point;

  public RelativePoint(Point screenPoint) {
    this(null, screenPoint);
  }

  public RelativePoint(Component component, Point point) {
    this.component = component;
    this.point = point;
  }

  public Component getComponent() {
    return component;
  }

  public Point getPoint() {
    return point;
  }

  public Point getScreenPoint() {
    Point p = new Point(point);
    if (component != null && component.isShowing()) SwingUtilities.convertPointToScreen(p, component);
    return p;
  }
}
