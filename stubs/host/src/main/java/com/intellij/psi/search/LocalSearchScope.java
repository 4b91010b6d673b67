// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Arrays;

/** A scope of given elements and the files that hold them. */
public class LocalSearchScope extends SearchScope {
  private final PsiElement[] scope;
  private final String displayName;

  public LocalSearchScope(PsiElement element, String displayName) {
    this(new PsiElement[]{element}, displayName);
  }

  public LocalSearchScope(PsiElement[] scope, String displayName) {
    this.scope = scope;
    this.displayName = displayName;
  }

  public PsiElement[] getScope() {
    return scope;
  }

  public String getDisplayName() {
    return displayName;
  }

  public boolean isInScope(VirtualFile file) {
    for (PsiElement element : scope) {
      PsiFile containing = element.getContainingFile();
      if (containing != null && file != null && file.equals(containing.getVirtualFile())) return true;
    }
    return false;
  }

  @Override
  public boolean contains(VirtualFile file) {
    return isInScope(file);
  }

  public LocalSearchScope intersectWith(LocalSearchScope scope2) {
    // Keeps only elements found in both scopes; the host's intersection also keeps an element
    // nested inside one of the other scope's elements.
    return new LocalSearchScope(Arrays.stream(scope).filter(e -> Arrays.asList(scope2.scope).contains(e)).toArray(PsiElement[]::new),
                                displayName);
  }

  @Override
  public SearchScope intersectWith(SearchScope scope2) {
    if (scope2 instanceof LocalSearchScope) return intersectWith((LocalSearchScope)scope2);
    return new LocalSearchScope(Arrays.stream(scope).filter(e -> e.getContainingFile() != null && scope2.contains(
      e.getContainingFile().getVirtualFile())).toArray(PsiElement[]::new), displayName);
  }
}
