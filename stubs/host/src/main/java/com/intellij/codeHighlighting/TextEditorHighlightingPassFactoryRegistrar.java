// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeHighlighting;

import com.intellij.openapi.project.Project;

public interface TextEditorHighlightingPassFactoryRegistrar {
  void registerHighlightingPassFactory(TextEditorHighlightingPassRegistrar registrar, Project project);
}
