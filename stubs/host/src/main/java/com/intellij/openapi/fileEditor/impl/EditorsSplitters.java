// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.impl;

public interface EditorsSplitters {
  EditorWindow getCurrentWindow();
}
