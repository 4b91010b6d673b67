// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.extractors;

public class BaseObjectFormatter {
  public String objectToString(Object value) {
    return value == null ? "" : value.toString();
  }
}
