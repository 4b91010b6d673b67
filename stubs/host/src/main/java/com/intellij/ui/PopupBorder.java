// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;

public interface PopupBorder extends Border {
  final class Factory {
    private Factory() {
    }

    public static Border create(boolean active, boolean windowWithShadow) {
      return BorderFactory.createLineBorder(active ? Color.GRAY : Color.LIGHT_GRAY);
    }
  }
}
