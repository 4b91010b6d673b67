// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

public class EditorHighlighterFactory {
  private static final EditorHighlighterFactory INSTANCE = new EditorHighlighterFactory();

  public static EditorHighlighterFactory getInstance() {
    return INSTANCE;
  }

  public EditorHighlighter createEditorHighlighter(Project project, FileType fileType) {
    // The file type is ignored here; IntelliJ builds a highlighter for each type.
    return new EditorHighlighter() {
    };
  }
}
