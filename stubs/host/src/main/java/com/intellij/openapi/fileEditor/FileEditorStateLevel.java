// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor;

public enum FileEditorStateLevel {
  FULL, UNDO, NAVIGATION
}
