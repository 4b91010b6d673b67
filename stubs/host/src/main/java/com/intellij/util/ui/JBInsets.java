// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import java.awt.Dimension;
import java.awt.Insets;

public class JBInsets extends Insets {
  public JBInsets(int top, int left, int bottom, int right) {
    super(top, left, bottom, right);
  }

  public static void addTo(Dimension size, Insets insets) {
    if (size != null && insets != null) {
      size.width += insets.left + insets.right;
      size.height += insets.top + insets.bottom;
    }
  }
}
