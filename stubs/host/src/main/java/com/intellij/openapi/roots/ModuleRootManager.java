// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

/** The roots of a module. The host has no SDKs, so a module has none. */
public class ModuleRootManager {
  private final Module module;

  private ModuleRootManager(Module module) {
    this.module = module;
  }

  public static ModuleRootManager getInstance(Module module) {
    return new ModuleRootManager(module);
  }

  public Sdk getSdk() {
    return null;
  }
}
