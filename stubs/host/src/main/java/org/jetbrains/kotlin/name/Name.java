// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.name;

/** A simple name. */
public final class Name {
  private final String name;

  public Name(String name) {
    this.name = name;
  }

  public String asString() { return name; }

  @Override
  public String toString() { return name; }
}
