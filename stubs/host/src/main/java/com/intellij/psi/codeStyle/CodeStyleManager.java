// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.codeStyle;

import com.intellij.formatting.FormattingMode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** The formatter of a project's files. The host has no formatter of any language, so it computes no indents. */
public class CodeStyleManager {
  private static final CodeStyleManager INSTANCE = new CodeStyleManager();

  public static CodeStyleManager getInstance(Project project) {
    return INSTANCE;
  }

  /** The indent of the line at [offset]; null: no formatter knows it. */
  public String getLineIndent(PsiFile file, int offset, FormattingMode mode) {
    return null;
  }
}
