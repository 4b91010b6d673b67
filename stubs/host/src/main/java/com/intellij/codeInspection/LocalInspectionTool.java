// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

/** An inspection: the host hands every element of an open file of its language to the visitor it builds. */
public abstract class LocalInspectionTool {
  public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);

  public String getStaticDescription() { return null; }
}
