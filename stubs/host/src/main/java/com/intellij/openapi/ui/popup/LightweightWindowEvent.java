// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
  private final JBPopup myPopup;
  private final boolean myOk;

  public LightweightWindowEvent(JBPopup popup, boolean ok) {
    myPopup = popup;
    myOk = ok;
  }

  public boolean isOk() {
    return myOk;
  }
}
