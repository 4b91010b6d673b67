// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor;

public interface Document {
  void setReadOnly(boolean isReadOnly);
}
