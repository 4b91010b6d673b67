// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Paints one still gray circle; the platform's icon animates.
 */
public class AnimatedIcon implements Icon {
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(Color.GRAY);
    g.drawOval(x + 2, y + 2, 11, 11);
  }

  @Override
  public int getIconWidth() {
    return 16;
  }

  @Override
  public int getIconHeight() {
    return 16;
  }

  public static class Default extends AnimatedIcon {
  }
}
