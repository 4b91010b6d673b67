// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import java.awt.BorderLayout;

/** A panel that shows a centred text while it holds nothing else. */
public class JBPanelWithEmptyText extends JPanel {
  private final JLabel label = new JLabel("", SwingConstants.CENTER);

  public JBPanelWithEmptyText() {
    super(new BorderLayout());
    add(label, BorderLayout.CENTER);
  }

  public JBPanelWithEmptyText withEmptyText(String text) {
    label.setText(text);
    return this;
  }

  public String getEmptyTextValue() {
    return label.getText();
  }
}
