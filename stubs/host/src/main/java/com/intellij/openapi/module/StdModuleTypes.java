// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.module;

public final class StdModuleTypes {
  public static final ModuleType<Object> JAVA = new ModuleType<>("JAVA_MODULE");

  private StdModuleTypes() {
  }
}
