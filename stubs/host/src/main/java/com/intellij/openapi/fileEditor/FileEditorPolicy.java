// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy {
  NONE, HIDE_DEFAULT_EDITOR, PLACE_BEFORE_DEFAULT_EDITOR, PLACE_AFTER_DEFAULT_EDITOR
}
