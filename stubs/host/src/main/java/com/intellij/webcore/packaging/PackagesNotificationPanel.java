// Stand-in for the IDE host, written from this project's calls.
package com.intellij.webcore.packaging;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** The line under a packages list where package operations tell what happened. */
public class PackagesNotificationPanel {
  private final JLabel label = new JLabel();

  public JComponent getComponent() {
    return label;
  }

  public void showSuccess(String text) {
    label.setText(text);
  }

  public void showError(String text) {
    label.setText(text);
  }

  public void hide() {
    label.setText("");
  }
}
