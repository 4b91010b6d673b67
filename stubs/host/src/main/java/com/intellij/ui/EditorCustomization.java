// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;

public interface EditorCustomization {
  void customize(EditorEx editor);
}
