// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.completion;

/** Takes the names that start with the prefix, ignoring case. */
public class PlainPrefixMatcher extends PrefixMatcher {
  public PlainPrefixMatcher(String prefix) {
    super(prefix);
  }

  @Override
  public boolean prefixMatches(String name) {
    return name.regionMatches(true, 0, myPrefix, 0, myPrefix.length());
  }
}
