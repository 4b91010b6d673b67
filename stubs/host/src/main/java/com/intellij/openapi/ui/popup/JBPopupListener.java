// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {
  default void onClosed(LightweightWindowEvent event) {
  }
}
