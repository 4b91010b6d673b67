// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

import java.awt.Window;

public class DialogWrapperPeer {
  private final Window myWindow;

  DialogWrapperPeer(Window window) {
    myWindow = window;
  }

  public Window getWindow() {
    return myWindow;
  }
}
