// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.codeStyle.lineIndent;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

/** The indent of a new line in an editor (extension point com.intellij.lineIndentProvider). */
public interface LineIndentProvider {
  ExtensionPointName<LineIndentProvider> EP_NAME = ExtensionPointName.create("com.intellij.lineIndentProvider");

  /** The indent of the line at [offset]; null leaves it to the other providers. */
  String getLineIndent(Project project, Editor editor, Language language, int offset);

  boolean isSuitableFor(Language language);
}
