// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Reports mouse clicks with their click count. */
public abstract class ClickListener {
  public abstract boolean onClick(MouseEvent event, int clickCount);

  public void installOn(Component c) {
    c.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (onClick(e, e.getClickCount())) e.consume();
      }
    });
  }
}
