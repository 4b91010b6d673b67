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

  public ComponentPopupBuilder addListener(JBPopupListener listener) {
    myListeners.add(listener);
    return this;
  }

  public JBPopup createPopup() {
    return new AbstractPopup(myContent, myPreferredFocus, myResizable, myFocusable, myListeners);
  }
}
