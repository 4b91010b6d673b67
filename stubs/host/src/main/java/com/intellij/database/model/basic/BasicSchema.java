// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.model.basic;

public abstract class BasicSchema implements BasicElement {
  private final String myName;

  protected BasicSchema(String name) {
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }

  public abstract ModNamingFamily getTables();
}
