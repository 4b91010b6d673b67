// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.ui.search;

public abstract class SearchableOptionContributor {
  public abstract void processOptions(SearchableOptionProcessor processor);
}
