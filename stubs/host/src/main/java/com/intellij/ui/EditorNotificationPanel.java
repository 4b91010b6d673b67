// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.Color;
import java.awt.FlowLayout;

/** A line of text above an editor with links that run actions. */
public class EditorNotificationPanel extends JPanel {
  public enum Status { Info, Success, Warning, Error }

  private final JLabel label = new JLabel();

  public EditorNotificationPanel(Status status) {
    super(new FlowLayout(FlowLayout.LEFT));
    setBackground(status == Status.Warning ? new Color(0xFFF5D1) : status == Status.Error ? new Color(0xFFE0E0) : new Color(0xE8F0FF));
    setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
    add(label);
  }

  public String getText() {
    return label.getText();
  }

  public void setText(String text) {
    label.setText(text);
  }

  /** A link after the text that runs [action] when clicked. */
  public JButton createActionLabel(String text, Runnable action) {
    JButton link = new JButton(text);
    link.setBorderPainted(false);
    link.setContentAreaFilled(false);
    link.setForeground(Color.BLUE);
    link.addActionListener(e -> action.run());
    add(link);
    return link;
  }
}
