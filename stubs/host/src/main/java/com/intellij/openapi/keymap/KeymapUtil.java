// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.keymap;

public final class KeymapUtil {
  private KeymapUtil() {
  }

  public static String getKeystrokeText(javax.swing.KeyStroke keyStroke) {
    if (keyStroke == null) return "";
    String modifiers = java.awt.event.InputEvent.getModifiersExText(keyStroke.getModifiers());
    String key = java.awt.event.KeyEvent.getKeyText(keyStroke.getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }

  /** The text of the first keystroke shortcut of the action in the active keymap; empty without one. */
  public static String getFirstKeyboardShortcutText(String actionId) {
    for (com.intellij.openapi.actionSystem.Shortcut shortcut : KeymapManager.getInstance().getActiveKeymap().getShortcuts(actionId)) {
      if (shortcut instanceof com.intellij.openapi.actionSystem.KeyboardShortcut) {
        return getKeystrokeText(((com.intellij.openapi.actionSystem.KeyboardShortcut)shortcut).getFirstKeyStroke());
      }
    }
    return "";
  }

  public static String createTooltipText(String text, String actionId) {
    return text;
  }
}
