// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.model.properties;

public final class DataTypeFactory {
  private DataTypeFactory() {
  }

  public static DataType of(String specification) {
    return new DataType(specification);
  }
}
