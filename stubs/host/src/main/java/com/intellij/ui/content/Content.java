// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;

public interface Content extends UserDataHolder, Disposable {
  JComponent getComponent();

  String getDisplayName();

  void setDisplayName(String displayName);

  JComponent getPreferredFocusableComponent();

  void setPreferredFocusableComponent(JComponent component);

  void setDisposer(Disposable disposer);

  Disposable getDisposer();

  boolean isCloseable();

  void setCloseable(boolean closeable);

  ContentManager getManager();

  boolean isSelected();
}
