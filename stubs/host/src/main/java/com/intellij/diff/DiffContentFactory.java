// Stand-in for the IDE host, written from this project's calls.
package com.intellij.diff;

import com.intellij.diff.contents.DocumentContent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public class DiffContentFactory {
  private static final DiffContentFactory INSTANCE = new DiffContentFactory();

  public static DiffContentFactory getInstance() {
    return INSTANCE;
  }

  /**
   * The file type is ignored here, unlike the IDE, which gives the content that type for
   * highlighting.
   */
  public DocumentContent create(String text, com.intellij.openapi.fileTypes.FileType type) {
    return new DocumentContent(com.intellij.openapi.editor.EditorFactory.getInstance().createDocument(text));
  }

  public DocumentContent create(Project project, Document document) {
    return new DocumentContent(document);
  }
}
