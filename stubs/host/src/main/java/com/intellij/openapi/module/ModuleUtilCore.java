// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.module;

import com.intellij.openapi.util.Key;

public final class ModuleUtilCore {
  /** The module a file made in memory belongs to, kept in the file's user data. */
  public static final Key<Module> KEY_MODULE = new Key<>("Module");

  private ModuleUtilCore() {
  }
}
