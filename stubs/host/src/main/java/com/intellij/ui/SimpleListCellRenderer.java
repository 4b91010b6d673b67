// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import java.awt.Component;

/** A label renderer; customize sets its text and icon for each value. */
public abstract class SimpleListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
  protected SimpleListCellRenderer() {
    setOpaque(true);
  }

  public abstract void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    setText("");
    setIcon(null);
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    setForeground(selected ? list.getSelectionForeground() : list.getForeground());
    setFont(list.getFont() != null ? list.getFont() : UIManager.getFont("Label.font"));
    if (value != null) customize(list, value, index, selected, hasFocus);
    return this;
  }
}
