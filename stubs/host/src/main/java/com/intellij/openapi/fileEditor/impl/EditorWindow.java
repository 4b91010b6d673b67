// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.impl;

import java.util.List;

public interface EditorWindow {
  List<EditorComposite> getComposites();
}
