// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import com.intellij.ui.scale.JBUIScale;

import javax.swing.border.EmptyBorder;

public final class JBUI {
  private JBUI() {
  }

  public static final class Borders {
    private Borders() {
    }

    public static EmptyBorder empty(int top, int left, int bottom, int right) {
      return new EmptyBorder(JBUIScale.scale(top), JBUIScale.scale(left), JBUIScale.scale(bottom), JBUIScale.scale(right));
    }
  }
}
