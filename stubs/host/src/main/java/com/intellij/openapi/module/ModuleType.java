// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.module;

public class ModuleType<T> {
  private final String id;

  public ModuleType(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
