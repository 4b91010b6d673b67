// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import java.awt.Color;

public final class Gray {
  public static final Color TRANSPARENT = new Color(0, 0, 0, 0);
  public static final Color x51 = new Color(0x51, 0x51, 0x51);
  public static final Color xCD = new Color(0xCD, 0xCD, 0xCD);

  private Gray() {
  }
}
