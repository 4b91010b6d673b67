// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

/** The default keymap: the platform's shortcuts the project asks for by action id. */
public class Keymap {
  private final Map<String, Shortcut[]> shortcuts = Map.of(
    "SaveAll", new Shortcut[]{new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), null)});

  public Shortcut[] getShortcuts(String actionId) {
    return shortcuts.getOrDefault(actionId, new Shortcut[0]);
  }
}
