// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database;

/** A database kind; the plug-in names only Spark. */
public final class Dbms {
  public static final Dbms SPARK = new Dbms("SPARK");
  private final String myName;

  private Dbms(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
