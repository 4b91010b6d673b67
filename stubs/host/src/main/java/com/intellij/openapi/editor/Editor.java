// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor;

public interface Editor extends com.intellij.openapi.util.UserDataHolder {
  EditorSettings getSettings();

  default Document getDocument() {
    return null;
  }

  default CaretModel getCaretModel() {
    return null;
  }

  default com.intellij.openapi.project.Project getProject() {
    return null;
  }

  default javax.swing.JComponent getContentComponent() {
    return null;
  }
}
