// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import java.awt.Color;

public final class Gray {
  public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

  private Gray() {
  }
}
