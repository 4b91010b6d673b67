// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components;

import javax.swing.JButton;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** A button drawn as a link. */
public class ActionLink extends JButton {
  public ActionLink(String text, ActionListener listener) {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setForeground(new Color(0x2F65CA));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    if (listener != null) addActionListener(listener);
  }

  /** The icon; a dropdown icon follows the text. */
  public void setIcon(javax.swing.Icon icon, boolean dropDown) {
    setIcon(icon);
    if (dropDown) setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
  }

  public ActionLink(String text) {
    this(text, (ActionListener)null);
  }

  public ActionLink(String text, kotlin.jvm.functions.Function1<? super ActionEvent, kotlin.Unit> perform) {
    this(text, (ActionListener)e -> perform.invoke(e));
  }
}
