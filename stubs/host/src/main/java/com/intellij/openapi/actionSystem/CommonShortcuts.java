// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class CommonShortcuts {
  public static final ShortcutSet ESCAPE = new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

  /**
   * The keys are fixed here, while the platform's version reads them from the active keymap's New
   * Element action.
   */
  public static ShortcutSet getNew() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0),
                                 KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK));
  }
}
