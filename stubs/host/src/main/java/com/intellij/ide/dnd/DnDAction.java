// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.dnd;

public enum DnDAction {
  ADD, COPY, MOVE, LINK
}
