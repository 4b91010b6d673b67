// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProblemsHolder {
  private final PsiFile file;
  private final boolean onTheFly;
  private final List<ProblemDescriptor> results = Collections.synchronizedList(new ArrayList<>());

  /**
   * Takes no InspectionManager, unlike the platform constructor, whose first argument is one.
   */
  public ProblemsHolder(PsiFile file, boolean onTheFly) {
    this.file = file;
    this.onTheFly = onTheFly;
  }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType highlightType) {
    results.add(new ProblemDescriptor(element, description, highlightType));
  }

  public PsiFile getFile() { return file; }
  public boolean isOnTheFly() { return onTheFly; }
  public List<ProblemDescriptor> getResults() { return new ArrayList<>(results); }
}
