// Stand-in for the IDE host, written from this project's calls.
package com.intellij.toolWindow;

import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.impl.AnchoredButton;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicToggleButtonUI;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/** Paints a tool window stripe button: flat, highlighted when selected or hovered, text turned for a side anchor. */
public class StripeButtonUi extends BasicToggleButtonUI {
  private static ToolWindowAnchor anchor(JComponent c) {
    return c instanceof AnchoredButton ? ((AnchoredButton)c).getAnchor() : null;
  }

  private static boolean isVertical(JComponent c) {
    ToolWindowAnchor anchor = anchor(c);
    return anchor == ToolWindowAnchor.LEFT || anchor == ToolWindowAnchor.RIGHT;
  }

  private static Dimension turn(JComponent c, Dimension size) {
    return size != null && isVertical(c) ? new Dimension(size.height, size.width) : size;
  }

  @Override
  public Dimension getPreferredSize(JComponent c) {
    return turn(c, super.getPreferredSize(c));
  }

  @Override
  public Dimension getMinimumSize(JComponent c) {
    return turn(c, super.getMinimumSize(c));
  }

  @Override
  public Dimension getMaximumSize(JComponent c) {
    return turn(c, super.getMaximumSize(c));
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    AbstractButton button = (AbstractButton)c;
    ButtonModel model = button.getModel();
    Graphics2D g2 = (Graphics2D)g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      if (model.isSelected() || model.isPressed() || model.isRollover()) {
        Color color = UIManager.getColor("ToggleButton.select");
        g2.setColor(color != null ? color : new Color(0, 0, 0, model.isSelected() ? 40 : 20));
        g2.fillRect(0, 0, c.getWidth(), c.getHeight());
      }
      int width = c.getWidth();
      int height = c.getHeight();
      Insets insets = c.getInsets();
      Rectangle view;
      if (anchor(c) == ToolWindowAnchor.RIGHT) {
        g2.translate(width, 0);
        g2.rotate(Math.PI / 2);
        view = new Rectangle(insets.top, insets.right, height - insets.top - insets.bottom, width - insets.left - insets.right);
      }
      else if (isVertical(c)) {
        g2.translate(0, height);
        g2.rotate(-Math.PI / 2);
        view = new Rectangle(insets.bottom, insets.left, height - insets.top - insets.bottom, width - insets.left - insets.right);
      }
      else {
        view = new Rectangle(insets.left, insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);
      }
      g2.setFont(c.getFont());
      FontMetrics metrics = g2.getFontMetrics();
      Rectangle iconRect = new Rectangle();
      Rectangle textRect = new Rectangle();
      Icon icon = button.getIcon();
      String text = SwingUtilities.layoutCompoundLabel(c, metrics, button.getText(), icon, button.getVerticalAlignment(),
                                                       button.getHorizontalAlignment(), button.getVerticalTextPosition(),
                                                       button.getHorizontalTextPosition(), view, iconRect, textRect,
                                                       button.getText() == null ? 0 : button.getIconTextGap());
      if (icon != null) icon.paintIcon(c, g2, iconRect.x, iconRect.y);
      if (text != null && !text.isEmpty()) {
        g2.setColor(button.isEnabled() ? button.getForeground() : UIManager.getColor("Label.disabledForeground"));
        g2.drawString(text, textRect.x, textRect.y + metrics.getAscent());
      }
    }
    finally {
      g2.dispose();
    }
  }
}
