// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.name;

/** A dotted qualified name, e.g. org.apache.spark.sql.DataFrameReader. */
public final class FqName {
  private final String fqName;

  public FqName(String fqName) {
    this.fqName = fqName;
  }

  public String asString() { return fqName; }

  @Override
  public String toString() { return fqName; }
}
