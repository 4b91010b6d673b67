// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import javax.swing.JProgressBar;

/** The busy indicator: an indeterminate progress bar. */
public class AsyncProcessIcon extends JProgressBar {
  public AsyncProcessIcon(String name) {
    setName(name);
    setIndeterminate(true);
  }
}
