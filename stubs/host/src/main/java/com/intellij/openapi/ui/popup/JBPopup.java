// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

import java.awt.Component;
import java.awt.event.InputEvent;

public interface JBPopup {
  void showUnderneathOf(Component owner);

  void closeOk(InputEvent e);
}
