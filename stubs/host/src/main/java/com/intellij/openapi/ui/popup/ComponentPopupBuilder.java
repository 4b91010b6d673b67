// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.popup.AbstractPopup;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

public class ComponentPopupBuilder {
  private final JComponent myContent;
  private final JComponent myPreferredFocus;
  private final List<JBPopupListener> myListeners = new ArrayList<>();
  private boolean myResizable;
  private boolean myFocusable;
  private com.intellij.openapi.util.Computable<Boolean> myCancelCallback;

  ComponentPopupBuilder(JComponent content, JComponent preferredFocus) {
    myContent = content;
    myPreferredFocus = preferredFocus;
  }

  public ComponentPopupBuilder setResizable(boolean resizable) {
    myResizable = resizable;
    return this;
  }

  public ComponentPopupBuilder setFocusable(boolean focusable) {
    myFocusable = focusable;
    return this;
  }

  /**
   * This setter and the next four ignore their argument and change nothing. The real builder
   * applies each of these settings to the popup it creates.
   */
  public ComponentPopupBuilder setMayBeParent(boolean mayBeParent) {
    return this;
  }

  public ComponentPopupBuilder setRequestFocus(boolean requestFocus) {
    return this;
  }

  public ComponentPopupBuilder setMovable(boolean movable) {
    return this;
  }

  public ComponentPopupBuilder setLocateByContent(boolean locateByContent) {
    return this;
  }

  public ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) {
    return this;
  }

  public ComponentPopupBuilder setKeyboardActions(List<? extends com.intellij.openapi.util.Pair<java.awt.event.ActionListener, javax.swing.KeyStroke>> actions) {
    for (com.intellij.openapi.util.Pair<java.awt.event.ActionListener, javax.swing.KeyStroke> action : actions) {
      myContent.registerKeyboardAction(action.first, action.second, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    return this;
  }

  public ComponentPopupBuilder setCancelCallback(com.intellij.openapi.util.Computable<Boolean> callback) {
    myCancelCallback = callback;
    return this;
  }

  public ComponentPopupBuilder addListener(JBPopupListener listener) {
    myListeners.add(listener);
    return this;
  }

  public JBPopup createPopup() {
    AbstractPopup popup = new AbstractPopup(myContent, myPreferredFocus, myResizable, myFocusable, myListeners);
    popup.setCancelCallback(myCancelCallback);
    return popup;
  }
}
