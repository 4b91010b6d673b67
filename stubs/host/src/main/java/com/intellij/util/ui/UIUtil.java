// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Font;

public final class UIUtil {
  public enum FontSize { SMALL }

  private UIUtil() {
  }

  public static Color getPanelBackground() {
    Color color = UIManager.getColor("Panel.background");
    return color != null ? color : new Color(0xF2F2F2);
  }

  public static Color getLabelDisabledForeground() {
    Color color = UIManager.getColor("Label.disabledForeground");
    return color != null ? color : Color.GRAY;
  }

  public static Font getLabelFont(FontSize size) {
    Font font = StartupUiUtil.getLabelFont();
    return size == FontSize.SMALL ? font.deriveFont(Math.max(1f, font.getSize2D() - 2f)) : font;
  }
}
