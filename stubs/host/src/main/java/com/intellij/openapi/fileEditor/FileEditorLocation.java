// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor;

public interface FileEditorLocation extends Comparable<FileEditorLocation> {
  FileEditor getEditor();
}
