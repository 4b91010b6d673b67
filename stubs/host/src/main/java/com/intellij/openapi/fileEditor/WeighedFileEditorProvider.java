// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor;

public abstract class WeighedFileEditorProvider implements FileEditorProvider {
  public double getWeight() {
    return 1.0;
  }
}
