// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.search;

/** A scope of whole files (the project, its libraries); the stand-in has no index to fill one. */
public abstract class GlobalSearchScope extends SearchScope {
  /** The project's files and its libraries. */
  public static GlobalSearchScope allScope(com.intellij.openapi.project.Project project) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(com.intellij.openapi.vfs.VirtualFile file) {
        return true;
      }

      @Override
      public SearchScope intersectWith(SearchScope scope2) {
        return scope2;
      }
    };
  }
}
