// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.lookup;

/** An item completion offers. */
public abstract class LookupElement {
  public abstract String getLookupString();
}
