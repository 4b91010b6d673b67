// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

/**
 * This class has no equals here, so two shortcuts with the same strokes are unequal, while the
 * platform's class compares the strokes.
 */
public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke firstKeyStroke;
  private final KeyStroke secondKeyStroke;

  public KeyboardShortcut(KeyStroke firstKeyStroke, KeyStroke secondKeyStroke) {
    this.firstKeyStroke = firstKeyStroke;
    this.secondKeyStroke = secondKeyStroke;
  }

  public KeyStroke getFirstKeyStroke() {
    return firstKeyStroke;
  }

  public KeyStroke getSecondKeyStroke() {
    return secondKeyStroke;
  }

  @Override
  public String toString() {
    return String.valueOf(firstKeyStroke);
  }
}
