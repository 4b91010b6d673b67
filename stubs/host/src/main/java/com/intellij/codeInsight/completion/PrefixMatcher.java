// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.completion;

public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(String prefix) {
    myPrefix = prefix;
  }

  public String getPrefix() { return myPrefix; }

  public abstract boolean prefixMatches(String name);
}
