// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;

public class EditorFactoryEvent {
  private final EditorFactory myFactory;
  private final Editor myEditor;

  public EditorFactoryEvent(EditorFactory factory, Editor editor) {
    myFactory = factory;
    myEditor = editor;
  }

  public EditorFactory getFactory() {
    return myFactory;
  }

  public Editor getEditor() {
    return myEditor;
  }
}
