// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.ui.components.JBLabel;

/** A small help mark whose tooltip is the description. */
public class ContextHelpLabel extends JBLabel {
  private ContextHelpLabel(String description) {
    super("(?)");
    setToolTipText(description);
  }

  public static ContextHelpLabel create(String description) {
    return new ContextHelpLabel(description);
  }
}
