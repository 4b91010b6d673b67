// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Insets;

public final class IdeBorderFactory {
  private IdeBorderFactory() {
  }

  public static Border createBorder(int borders) {
    return new SideBorder(JBColor.border(), borders);
  }

  public static Border createBorder(Color color, int borders) {
    return new SideBorder(color, borders);
  }

  public static Border createTitledBorder(String title, boolean hasIndent) {
    // A plain Swing titled border, not the platform's separator-line title.
    return BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(hasIndent ? 4 : 2, hasIndent ? 8 : 0, 2, 0), title);
  }

  public static Border createEmptyBorder(Insets insets) {
    return BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
  }
}
