// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor LIGHT_GRAY = new JBColor(Color.LIGHT_GRAY, Color.GRAY);
  public static final JBColor GREEN = new JBColor(Color.GREEN, Color.GREEN);
  public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);

  /**
   * Stored but never read; the platform's JBColor shows it under a dark theme.
   */
  private final Color dark;

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), regular.getAlpha() != 255);
    this.dark = dark;
  }

  public JBColor(int rgb, int darkRgb) {
    this(new Color(rgb), new Color(darkRgb));
  }

  public static Color namedColor(String propertyName, Color defaultColor) {
    Color color = javax.swing.UIManager.getColor(propertyName);
    return color != null ? color : defaultColor;
  }

  public static Color namedColor(String propertyName, int defaultRgb) {
    return namedColor(propertyName, new Color(defaultRgb));
  }

  public static boolean isBright() {
    return true;
  }

  public static Color border() {
    return Color.LIGHT_GRAY;
  }
}
