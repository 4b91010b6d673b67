// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.progress;

public interface TaskInfo {
  String getTitle();

  String getCancelText();

  boolean isCancellable();
}
