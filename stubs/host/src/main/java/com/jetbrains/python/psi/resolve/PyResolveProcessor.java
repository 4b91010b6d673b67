// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Collects the declarations of one name. */
public class PyResolveProcessor implements PsiScopeProcessor {
  private final String name;
  private final List<PsiElement> elements = new ArrayList<>();

  public PyResolveProcessor(String name) {
    this.name = name;
  }

  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    if (element instanceof PsiNamedElement && name.equals(((PsiNamedElement)element).getName())) elements.add(element);
    return true;
  }

  public Collection<PsiElement> getElements() {
    return elements;
  }
}
