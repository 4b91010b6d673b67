// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) {
    return new ComponentPopupBuilder(content, preferableFocusComponent);
  }

  public <T> ListPopup createListPopup(ListPopupStep<T> step) {
    return new ListPopup(step);
  }
}
