// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.ui.search;

public abstract class SearchableOptionProcessor {
  public abstract void addOptions(String text, String path, String hit, String configurableId, String configurableDisplayName,
                                  boolean applyStemming);
}
