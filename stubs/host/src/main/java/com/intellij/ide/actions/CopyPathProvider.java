// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import com.intellij.openapi.util.Key;

/** Copy-path actions put the path they would copy under QUALIFIED_NAME in their presentation. */
public final class CopyPathProvider {
  public static final Key<String> QUALIFIED_NAME = Key.create("QUALIFIED_NAME");

  private CopyPathProvider() {
  }
}
