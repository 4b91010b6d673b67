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

  private String mySecondaryText = "";
  private java.awt.event.ActionListener mySecondaryListener;

  public String getSecondaryText() {
    return mySecondaryText;
  }

  public void clear() {
    myText = "";
    mySecondaryText = "";
    mySecondaryListener = null;
    if (myOwner != null) myOwner.repaint();
  }

  public StatusText appendText(String text) {
    return appendText(text, null);
  }

  /**
   * The attributes are dropped and only plain text is kept, where the IDE's status text keeps each
   * fragment with its own style.
   */
  public StatusText appendText(String text, com.intellij.ui.SimpleTextAttributes attributes) {
    setText(myText + text);
    return this;
  }

  /** The second line; a click on the owner runs the listener while the text is shown. */
  public StatusText appendSecondaryText(String text, com.intellij.ui.SimpleTextAttributes attributes,
                                        java.awt.event.ActionListener listener) {
    mySecondaryText += text;
    // Only the latest listener is kept, for the whole second line; the IDE ties each clickable
    // fragment to its own listener.
    mySecondaryListener = listener;
    if (myOwner != null) myOwner.repaint();
    return this;
  }

  public void runSecondaryAction(Object source) {
    if (mySecondaryListener != null) mySecondaryListener.actionPerformed(new java.awt.event.ActionEvent(source, 0, mySecondaryText));
  }

  public java.awt.Dimension getPreferredSize() {
    java.awt.FontMetrics metrics = myOwner.getFontMetrics(myOwner.getFont());
    int lines = mySecondaryText.isEmpty() ? 1 : 2;
    return new java.awt.Dimension(Math.max(metrics.stringWidth(myText), metrics.stringWidth(mySecondaryText)), metrics.getHeight() * lines);
  }
}
