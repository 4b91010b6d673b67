// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.stubhost.CodeAnalysis;

/** Runs the analysis of a project's open files again (see com.intellij.stubhost.CodeAnalysis). */
public class DaemonCodeAnalyzer {
  private final Project project;

  private DaemonCodeAnalyzer(Project project) {
    this.project = project;
  }

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return new DaemonCodeAnalyzer(project);
  }

  public void restart(PsiFile file) {
    CodeAnalysis.INSTANCE.restart(project, file);
  }
}
