// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.impl;

import java.util.List;

/** One tabbed editor area: a tab an open file. */
public interface EditorWindow {
  List<EditorComposite> getComposites();

  EditorTabbedContainer getTabbedPane();

  FileEditorManagerImpl getManager();
}
