// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import scala.Option;

/** The project's Scala classes by name. The host has no Scala parser and no index, so it knows none. */
public final class ScalaPsiManager {
  private ScalaPsiManager() {
  }

  public static ScalaPsiManager instance(Project project) {
    return new ScalaPsiManager();
  }

  public Option<PsiClass> getCachedClass(GlobalSearchScope scope, String fqn) {
    return Option.empty();
  }
}
