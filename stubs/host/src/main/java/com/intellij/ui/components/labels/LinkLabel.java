// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components.labels;

import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LinkLabel<T> extends JLabel {
  public LinkLabel(String text) {
    super(text);
    setForeground(new Color(0x2F65CA));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  public static LinkLabel<?> create(String text, Runnable onClick) {
    LinkLabel<?> label = new LinkLabel<>(text);
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        onClick.run();
      }
    });
    return label;
  }
}
