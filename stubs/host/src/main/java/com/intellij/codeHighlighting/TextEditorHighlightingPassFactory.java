// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeHighlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public interface TextEditorHighlightingPassFactory {
  TextEditorHighlightingPass createHighlightingPass(PsiFile file, Editor editor);
}
