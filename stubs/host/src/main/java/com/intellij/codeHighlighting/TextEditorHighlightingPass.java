// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeHighlighting;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

/** A pass over the document of an editor: collects in the background, then applies on the EDT. */
public abstract class TextEditorHighlightingPass {
  protected final Project myProject;
  protected final Document myDocument;

  protected TextEditorHighlightingPass(Project project, Document document) {
    myProject = project;
    myDocument = document;
  }

  public abstract void doCollectInformation(ProgressIndicator progress);

  public abstract void doApplyInformationToEditor();
}
