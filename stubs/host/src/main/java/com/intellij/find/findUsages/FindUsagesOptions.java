// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find.findUsages;

import com.intellij.psi.search.SearchScope;

/** What a search for usages looks for, and where. */
public class FindUsagesOptions {
  public SearchScope searchScope;
  public boolean isUsages;
  public boolean isSearchForTextOccurrences = true;

  public FindUsagesOptions(SearchScope searchScope) {
    this.searchScope = searchScope;
  }
}
