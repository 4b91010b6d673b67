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

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, com.intellij.openapi.ui.MessageType messageType,
                                                    javax.swing.event.HyperlinkListener listener) {
    java.awt.Color fill = messageType == com.intellij.openapi.ui.MessageType.ERROR ? new java.awt.Color(0xF7D7D7)
                          : messageType == com.intellij.openapi.ui.MessageType.WARNING ? new java.awt.Color(0xF9EFC4)
                          : new java.awt.Color(0xE4F0DA);
    return new BalloonBuilder(htmlContent, fill);
  }

  public <T> ListPopup createListPopup(ListPopupStep<T> step) {
    return new ListPopup(step);
  }
}
