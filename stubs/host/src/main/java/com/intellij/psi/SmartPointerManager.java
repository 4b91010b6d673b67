// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

/**
 * Pointers to PSI elements. The host builds a file's PSI again from its text after an edit instead of moving its
 * elements, so a pointer gives its element for as long as the element says it is valid.
 */
public final class SmartPointerManager {
  private static final SmartPointerManager INSTANCE = new SmartPointerManager();

  public static SmartPointerManager getInstance(Project project) {
    return INSTANCE;
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return () -> element.isValid() ? element : null;
  }
}
