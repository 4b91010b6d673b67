// Stand-in for the IDE host, written from this project's calls.
package com.apple.eawt.event;

import javax.swing.JComponent;

public final class GestureUtilities {
  private GestureUtilities() {
  }

  public static void addGestureListenerTo(JComponent component, GestureAdapter listener) {
  }
}
