// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;

public final class NamedColorUtil {
  private NamedColorUtil() {
  }

  /**
   * The focused flag is ignored here; the IDE gives a different foreground for an unfocused
   * selection.
   */
  public static Color getListSelectionForeground(boolean focused) {
    Color color = UIManager.getColor("List.selectionForeground");
    return color != null ? color : Color.WHITE;
  }

  public static Color getInactiveTextColor() {
    Color color = UIManager.getColor("Label.disabledForeground");
    return color != null ? color : Color.GRAY;
  }
}
