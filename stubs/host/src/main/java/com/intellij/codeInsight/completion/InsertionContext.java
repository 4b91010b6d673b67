// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Where a chosen completion item went in. */
public class InsertionContext {
  private final PsiFile file;
  private final char completionChar;
  private final int selectionEndOffset;

  public InsertionContext(PsiFile file, char completionChar, int selectionEndOffset) {
    this.file = file;
    this.completionChar = completionChar;
    this.selectionEndOffset = selectionEndOffset;
  }

  public PsiFile getFile() { return file; }
  public Project getProject() { return file.getProject(); }
  public char getCompletionChar() { return completionChar; }
  public int getSelectionEndOffset() { return selectionEndOffset; }
}
