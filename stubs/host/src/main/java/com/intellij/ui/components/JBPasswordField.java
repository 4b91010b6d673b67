// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
  private final StatusText myEmptyText = new StatusText(this);

  public JBPasswordField() {
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public void setPasswordIsStored(boolean stored) {
    myEmptyText.setText(stored ? "Stored" : "");
  }
}
