// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;

public interface StatusBarWidget extends Disposable {
  String ID();

  default void install(StatusBar statusBar) {
  }

  @Override
  default void dispose() {
  }
}
