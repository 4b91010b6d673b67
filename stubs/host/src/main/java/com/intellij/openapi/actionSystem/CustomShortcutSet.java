// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet(new Shortcut[0]);
  private final Shortcut[] shortcuts;

  public CustomShortcutSet(Shortcut... shortcuts) {
    this.shortcuts = shortcuts.clone();
  }

  public CustomShortcutSet(KeyStroke... keyStrokes) {
    shortcuts = new Shortcut[keyStrokes.length];
    for (int i = 0; i < keyStrokes.length; i++) shortcuts[i] = new KeyboardShortcut(keyStrokes[i], null);
  }

  /** Each text is a KeyStroke text, e.g. "shift ENTER". */
  public static CustomShortcutSet fromString(String... keyboardShortcuts) {
    KeyStroke[] strokes = new KeyStroke[keyboardShortcuts.length];
    for (int i = 0; i < strokes.length; i++) {
      strokes[i] = KeyStroke.getKeyStroke(keyboardShortcuts[i]);
      if (strokes[i] == null) throw new IllegalArgumentException("Bad shortcut: " + keyboardShortcuts[i]);
    }
    return new CustomShortcutSet(strokes);
  }

  @Override
  public Shortcut[] getShortcuts() {
    return shortcuts.clone();
  }
}
