// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm;

import javax.swing.JComponent;

/** A status bar widget that shows its own component. */
public interface CustomStatusBarWidget extends StatusBarWidget {
  JComponent getComponent();
}
