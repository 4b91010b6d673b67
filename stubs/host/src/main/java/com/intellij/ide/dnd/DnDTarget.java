// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.dnd;

public interface DnDTarget {
  boolean update(DnDEvent event);

  void drop(DnDEvent event);
}
