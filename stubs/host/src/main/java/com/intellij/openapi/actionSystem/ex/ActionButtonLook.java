// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem.ex;

import javax.swing.JComponent;
import java.awt.Graphics;

public class ActionButtonLook {
  public void paintBorder(Graphics g, JComponent component, int state) {
  }
}
