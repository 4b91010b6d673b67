// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.projectRoots;

/** A kind of SDK, by name. */
public abstract class SdkType implements SdkTypeId {
  private final String name;

  protected SdkType(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }
}
