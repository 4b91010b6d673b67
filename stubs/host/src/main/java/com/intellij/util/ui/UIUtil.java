// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Font;

public final class UIUtil {
  public enum FontSize { SMALL }
  public enum ComponentStyle { LARGE, REGULAR, SMALL, MINI }
  public enum FontColor { NORMAL, BRIGHTER }
  public static final String KEEP_BORDER_SIDES = "keepBorderSides";

  private UIUtil() {
  }

  /**
   * The focused flag is ignored, so an unfocused table gets the same selection color, unlike the
   * IDE.
   */
  public static Color getTableSelectionBackground(boolean focused) {
    Color color = UIManager.getColor("Table.selectionBackground");
    return color != null ? color : new Color(0x2675BF);
  }

  public static Color getListBackground(boolean selected, boolean focused) {
    Color color = UIManager.getColor(selected ? "List.selectionBackground" : "List.background");
    return color != null ? color : selected ? new Color(0x2675BF) : Color.WHITE;
  }

  public static Color getLabelForeground() {
    Color color = UIManager.getColor("Label.foreground");
    return color != null ? color : Color.BLACK;
  }

  /** Lets the dialog own popups; plain Swing needs nothing for that. */
  public static void markAsPossibleOwner(java.awt.Dialog dialog) {
  }

  public static Color getPanelBackground() {
    Color color = UIManager.getColor("Panel.background");
    return color != null ? color : new Color(0xF2F2F2);
  }

  public static Color getLabelDisabledForeground() {
    Color color = UIManager.getColor("Label.disabledForeground");
    return color != null ? color : Color.GRAY;
  }

  public static Font getLabelFont() {
    return StartupUiUtil.getLabelFont();
  }

  public static Color getTextFieldBackground() {
    Color color = UIManager.getColor("TextField.background");
    return color != null ? color : Color.WHITE;
  }

  /**
   * This is always false here; the IDE checks the installed look and feel.
   */
  public static boolean isUnderDarcula() {
    return false;
  }

  public static Font getLabelFont(FontSize size) {
    Font font = StartupUiUtil.getLabelFont();
    return size == FontSize.SMALL ? font.deriveFont(Math.max(1f, font.getSize2D() - 2f)) : font;
  }

  public static Color getToolTipForeground() {
    Color color = javax.swing.UIManager.getColor("ToolTip.foreground");
    return color != null ? color : Color.BLACK;
  }

  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      javax.swing.SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }
}
