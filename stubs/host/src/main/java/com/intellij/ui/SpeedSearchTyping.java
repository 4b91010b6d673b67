// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

/** Collects the characters typed over a component into a pattern that starts afresh after a pause, and hands it on. */
final class SpeedSearchTyping extends KeyAdapter {
  private final StringBuilder myPattern = new StringBuilder();
  private final Consumer<String> myFind;
  private long myLastKey;

  SpeedSearchTyping(Consumer<String> find) {
    myFind = find;
  }

  @Override
  public void keyTyped(KeyEvent e) {
    char c = e.getKeyChar();
    if (Character.isISOControl(c)) return;
    long now = System.currentTimeMillis();
    if (now - myLastKey > 1500) myPattern.setLength(0);
    myLastKey = now;
    myPattern.append(c);
    myFind.accept(myPattern.toString());
  }
}
