// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
  FileEditorState INSTANCE = (otherState, level) -> true;

  boolean canBeMergedWith(FileEditorState otherState, FileEditorStateLevel level);
}
