// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
  private final PsiElement position;
  private final PsiFile originalFile;
  private final int offset;
  private final CompletionType completionType;

  public CompletionParameters(PsiElement position, PsiFile originalFile, int offset, CompletionType completionType) {
    this.position = position;
    this.originalFile = originalFile;
    this.offset = offset;
    this.completionType = completionType;
  }

  /** The element at the caret in a copy of the file with the dummy identifier inserted at the caret. */
  public PsiElement getPosition() { return position; }
  public PsiFile getOriginalFile() { return originalFile; }
  public int getOffset() { return offset; }
  public CompletionType getCompletionType() { return completionType; }
}
