// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import java.util.List;
import java.util.Map;

/** Adds the items its prefix matcher takes to the list of one completion. */
public class CompletionResultSet {
  private final PrefixMatcher matcher;
  private final List<LookupElement> items;
  private final Map<LookupElement, String> prefixes;

  /** Items added go to the list, each with the prefix it replaces in the map. */
  public CompletionResultSet(PrefixMatcher matcher, List<LookupElement> items, Map<LookupElement, String> prefixes) {
    this.matcher = matcher;
    this.items = items;
    this.prefixes = prefixes;
  }

  public PrefixMatcher getPrefixMatcher() { return matcher; }

  public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
    return new CompletionResultSet(matcher, items, prefixes);
  }

  public void addElement(LookupElement element) {
    if (matcher.prefixMatches(element.getLookupString())) {
      items.add(element);
      prefixes.put(element, matcher.getPrefix());
    }
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }
}
