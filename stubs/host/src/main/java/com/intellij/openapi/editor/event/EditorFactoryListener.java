// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.event;

public interface EditorFactoryListener {
  default void editorCreated(EditorFactoryEvent event) {
  }

  default void editorReleased(EditorFactoryEvent event) {
  }
}
