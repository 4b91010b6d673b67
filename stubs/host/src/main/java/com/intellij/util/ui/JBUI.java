// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import com.intellij.ui.scale.JBUIScale;

import javax.swing.border.EmptyBorder;

public final class JBUI {
  private JBUI() {
  }

  /**
   * This returns plain Insets, where the IDE returns JBInsets.
   */
  public static java.awt.Insets insets(int all) {
    int v = JBUIScale.scale(all);
    return new java.awt.Insets(v, v, v, v);
  }

  public static int scale(int value) {
    return JBUIScale.scale(value);
  }

  public static java.awt.Dimension size(int width, int height) {
    return new java.awt.Dimension(JBUIScale.scale(width), JBUIScale.scale(height));
  }

  public static final class CurrentTheme {
    public static final class Link {
      public static java.awt.Color linkColor() {
        java.awt.Color color = javax.swing.UIManager.getColor("Hyperlink.linkColor");
        return color != null ? color : new java.awt.Color(0x2470B3);
      }
    }

    private CurrentTheme() {
    }

    public static final class Tree {
      private Tree() {
      }

      public static final class Selection {
        private Selection() {
        }

        public static java.awt.Color background(boolean focused) {
          java.awt.Color color = javax.swing.UIManager.getColor(focused ? "Tree.selectionBackground" : "Tree.selectionInactiveBackground");
          return color != null ? color : focused ? new java.awt.Color(0x2675BF) : new java.awt.Color(0xD5D5D5);
        }
      }
    }

    public static final class Focus {
      private Focus() {
      }

      public static java.awt.Color focusColor() {
        java.awt.Color color = javax.swing.UIManager.getColor("Component.focusColor");
        return color != null ? color : new java.awt.Color(0x97C3F3);
      }
    }

    public static final class BigPopup {
      private BigPopup() {
      }

      public static java.awt.Color searchFieldGrayForeground() {
        return java.awt.Color.GRAY;
      }

      public static java.awt.Color searchFieldBackground() {
        return UIUtil.getTextFieldBackground();
      }

      public static java.awt.Color headerBackground() {
        return UIUtil.getPanelBackground();
      }

      public static java.awt.Color searchFieldBorderColor() {
        return new java.awt.Color(0xBDBDBD);
      }

      public static int maxListHeight() {
        return JBUIScale.scale(30) * 10;
      }
    }

    public static final class Popup {
      /**
       * This is read once when the class loads, so a later look-and-feel change is missed; the
       * IDE's popup background is a named color that follows the theme.
       */
      public static final java.awt.Color BACKGROUND = UIUtil.getListBackground(false, false);

      private Popup() {
      }
    }

    public static final class TabbedPane {
      /**
       * This is a fixed color here, while the IDE's is a named theme color.
       */
      public static final java.awt.Color FOCUS_COLOR = new java.awt.Color(0xDAE4ED);

      private TabbedPane() {
      }
    }
  }

  public static final class Fonts {
    public static java.awt.Font label() {
      return javax.swing.UIManager.getFont("Label.font");
    }
  }

  public static final class Borders {
    private Borders() {
    }

    public static javax.swing.border.Border customLine(java.awt.Color color, int top, int left, int bottom, int right) {
      return new javax.swing.border.MatteBorder(JBUIScale.scale(top), JBUIScale.scale(left), JBUIScale.scale(bottom),
                                                JBUIScale.scale(right), color);
    }

    /**
     * The offset is not scaled here, unlike the IDE's emptyLeft and this class's other empty
     * borders.
     */
    public static EmptyBorder emptyLeft(int offset) {
      return new EmptyBorder(0, offset, 0, 0);
    }

    public static EmptyBorder empty() {
      return new EmptyBorder(0, 0, 0, 0);
    }

    public static EmptyBorder empty(int offsets) {
      return empty(offsets, offsets, offsets, offsets);
    }

    public static EmptyBorder empty(int topAndBottom, int leftAndRight) {
      return empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    public static EmptyBorder empty(int top, int left, int bottom, int right) {
      return new EmptyBorder(JBUIScale.scale(top), JBUIScale.scale(left), JBUIScale.scale(bottom), JBUIScale.scale(right));
    }
  }
}
