// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.JLabel;

/** A label made of text fragments. */
public class SimpleColoredComponent extends JLabel {
  /** The index of the fragment at x, or -1; this stand-in shows one fragment. */
  public int findFragmentAt(int x) {
    return x >= 0 && x <= getWidth() ? 0 : -1;
  }
}
