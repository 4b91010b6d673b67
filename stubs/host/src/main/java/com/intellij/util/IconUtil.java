// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

public final class IconUtil {
  private IconUtil() {
  }

  public static Icon getAddIcon() {
    return AllIcons.General.Add;
  }

  /** The icon with the text drawn small in its lower right corner. */
  public static Icon addText(Icon base, String text) {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        base.paintIcon(c, g, x, y);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 7));
        g.drawString(text, x + getIconWidth() - g.getFontMetrics().stringWidth(text), y + getIconHeight());
      }

      @Override
      public int getIconWidth() {
        return base.getIconWidth();
      }

      @Override
      public int getIconHeight() {
        return base.getIconHeight();
      }
    };
  }
}
