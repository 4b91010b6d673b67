// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.util;

import java.util.Arrays;
import java.util.List;

/** A dotted name ("os.path") as its components. */
public final class QualifiedName {
  private final List<String> components;

  private QualifiedName(List<String> components) {
    this.components = List.copyOf(components);
  }

  public static QualifiedName fromComponents(List<String> components) {
    return new QualifiedName(components);
  }

  /**
   * String.split keeps empty inner parts and drops trailing ones, so "a..b" gives [a, "", b] and
   * "" gives one empty component; the platform's version skips empty parts, so "" gives none.
   */
  public static QualifiedName fromDottedString(String name) {
    return new QualifiedName(Arrays.asList(name.split("\\.")));
  }

  public int getComponentCount() {
    return components.size();
  }

  public String getLastComponent() {
    return components.isEmpty() ? null : components.get(components.size() - 1);
  }

  public QualifiedName removeLastComponent() {
    return new QualifiedName(components.subList(0, Math.max(0, components.size() - 1)));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof QualifiedName && ((QualifiedName)o).components.equals(components);
  }

  @Override
  public int hashCode() {
    return components.hashCode();
  }

  @Override
  public String toString() {
    return String.join(".", components);
  }
}
