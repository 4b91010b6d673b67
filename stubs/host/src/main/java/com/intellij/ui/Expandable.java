// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

public interface Expandable {
  boolean isExpanded();

  void collapse();

  void expand();
}
