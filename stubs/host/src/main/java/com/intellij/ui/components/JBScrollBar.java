// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components;

import javax.swing.JScrollBar;

public class JBScrollBar extends JScrollBar {
  public JBScrollBar() {
  }

  public JBScrollBar(int orientation) {
    super(orientation);
  }
}
