// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import javax.swing.JComponent;

public class StatusText {
  private final JComponent myOwner;
  private String myText = "";

  public StatusText(JComponent owner) {
    myOwner = owner;
  }

  public JComponent getComponent() {
    return myOwner;
  }

  public String getText() {
    return myText;
  }

  public void setText(String text) {
    myText = text == null ? "" : text;
    if (myOwner != null) myOwner.repaint();
  }
}
