// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm;

public interface IdeFrame {
  StatusBar getStatusBar();
}
