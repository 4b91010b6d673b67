// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

/** Where a search looks. */
public abstract class SearchScope {
  public abstract boolean contains(VirtualFile file);

  public abstract SearchScope intersectWith(SearchScope scope2);
}
