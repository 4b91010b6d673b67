// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;

public class EditorTextFieldProvider {
  private static final EditorTextFieldProvider INSTANCE = new EditorTextFieldProvider();

  public static EditorTextFieldProvider getInstance() {
    return INSTANCE;
  }

  public EditorTextField getEditorField(Language language, Project project, Iterable<? extends EditorCustomization> features) {
    EditorTextField field = new EditorTextField(features);
    // Unlike the platform, only JSON here gets a file type.
    if (language instanceof com.intellij.json.JsonLanguage) field.setFileType(com.intellij.json.JsonFileType.INSTANCE);
    return field;
  }
}
