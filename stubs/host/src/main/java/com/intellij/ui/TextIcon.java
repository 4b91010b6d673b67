// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.geom.AffineTransform;

/** An icon that paints a line of text. */
public class TextIcon implements Icon {
  private static final JLabel METRICS = new JLabel();
  private String myText;
  private final Color myForeground;
  private final Color myBackground;
  private final int myRound;
  private Font myFont = METRICS.getFont();
  private Insets myInsets = new Insets(0, 0, 0, 0);

  public TextIcon(String text, Color foreground, Color background, int round) {
    myText = text == null ? "" : text;
    myForeground = foreground;
    myBackground = background;
    myRound = round;
  }

  public void setText(String text) {
    myText = text == null ? "" : text;
  }

  public Font getFont() {
    return myFont;
  }

  public void setFont(Font font) {
    if (font != null) myFont = font;
  }

  /**
   * The transform is ignored in this stub, so text is never transformed; the IntelliJ Platform's
   * TextIcon applies it when measuring and painting the text.
   */
  public void setFontTransform(AffineTransform transform) {
  }

  public void setInsets(int top, int left, int bottom, int right) {
    myInsets = new Insets(top, left, bottom, right);
  }

  private FontMetrics metrics() {
    return METRICS.getFontMetrics(myFont);
  }

  @Override
  public int getIconWidth() {
    return metrics().stringWidth(myText) + myInsets.left + myInsets.right;
  }

  @Override
  public int getIconHeight() {
    return metrics().getHeight() + myInsets.top + myInsets.bottom;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (myBackground != null && myBackground.getAlpha() > 0) {
      g.setColor(myBackground);
      g.fillRoundRect(x, y, getIconWidth(), getIconHeight(), myRound, myRound);
    }
    g.setColor(myForeground);
    g.setFont(myFont);
    g.drawString(myText, x + myInsets.left, y + myInsets.top + metrics().getAscent());
  }
}
