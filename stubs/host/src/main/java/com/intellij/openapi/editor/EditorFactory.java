// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;

public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public Document createDocument(CharSequence text) {
    return new DocumentImpl(text.toString());
  }

  /** A read-only editor over the document. */
  public Editor createViewer(Document document, Project project, EditorKind kind) {
    EditorImpl editor = new EditorImpl((DocumentImpl)document, project);
    editor.getTextArea().setEditable(false);
    return editor;
  }

  public void releaseEditor(Editor editor) {
  }
}
