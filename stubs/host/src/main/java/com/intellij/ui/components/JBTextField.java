// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;
import java.awt.Graphics;

public class JBTextField extends JTextField {
  private final StatusText myEmptyText = new StatusText(this);

  public JBTextField() {
  }

  public JBTextField(int columns) {
    super(columns);
  }

  public JBTextField(String text) {
    super(text);
  }

  public JBTextField(String text, int columns) {
    super(text, columns);
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    String empty = myEmptyText.getText();
    if (getText().isEmpty() && empty != null && !empty.isEmpty()) {
      g.setColor(java.awt.Color.GRAY);
      java.awt.Insets insets = getInsets();
      g.drawString(empty, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
    }
  }
}
