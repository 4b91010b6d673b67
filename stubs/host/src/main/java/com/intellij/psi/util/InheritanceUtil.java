// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import java.util.HashSet;
import java.util.Set;

public final class InheritanceUtil {
  private InheritanceUtil() {
  }

  /** Whether the class is, or extends or implements through its supers, the class of that qualified name. */
  public static boolean isInheritor(PsiClass psiClass, String baseClassName) {
    return isInheritor(psiClass, baseClassName, new HashSet<>());
  }

  private static boolean isInheritor(PsiClass psiClass, String baseClassName, Set<PsiClass> visited) {
    if (psiClass == null || !visited.add(psiClass)) return false;
    if (baseClassName.equals(psiClass.getQualifiedName())) return true;
    for (PsiClass superClass : psiClass.getSupers()) {
      if (isInheritor(superClass, baseClassName, visited)) return true;
    }
    return false;
  }
}
