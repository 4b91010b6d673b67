// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components;

import javax.swing.JScrollPane;
import java.awt.Component;

public class JBScrollPane extends JScrollPane {
  /**
   * This key is defined but never read in this stub, unlike in the IntelliJ Platform.
   */
  public static final com.intellij.openapi.util.Key<Boolean> IGNORE_SCROLLBAR_IN_INSETS = com.intellij.openapi.util.Key.create("IGNORE_SCROLLBAR_IN_INSETS");

  public JBScrollPane() {
  }

  public JBScrollPane(Component view) {
    super(view);
  }

  public JBScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
  }
}
