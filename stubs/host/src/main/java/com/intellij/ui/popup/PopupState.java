// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.popup;

import com.intellij.openapi.ui.popup.JBPopup;

/** Remembers the popup last shown by one opener. */
public class PopupState<T> {
  private T myPopup;

  public static PopupState<JBPopup> forPopup() {
    return new PopupState<>();
  }

  public T getPopup() {
    return myPopup;
  }

  public void prepareToShow(T popup) {
    myPopup = popup;
  }
}
