// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

/** A list cell renderer whose subclass appends the text fragments of each cell; the fragments make the label's text. */
public abstract class ColoredListCellRenderer<T> extends SimpleColoredComponent implements ListCellRenderer<T> {
  private final StringBuilder myText = new StringBuilder();

  protected abstract void customizeCellRenderer(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myText.append(fragment);
    setText(myText.toString());
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    myText.setLength(0);
    setText("");
    setOpaque(true);
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    setForeground(selected ? list.getSelectionForeground() : list.getForeground());
    if (value != null) customizeCellRenderer(list, value, index, selected, hasFocus);
    return this;
  }
}
