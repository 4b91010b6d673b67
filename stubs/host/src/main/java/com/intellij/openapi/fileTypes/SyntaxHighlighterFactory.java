// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** The syntax highlighters of file types. The host highlights no language's code (its editors show plain text). */
public abstract class SyntaxHighlighterFactory {
  public static SyntaxHighlighter getSyntaxHighlighter(FileType fileType, Project project, VirtualFile virtualFile) {
    return null;
  }
}
