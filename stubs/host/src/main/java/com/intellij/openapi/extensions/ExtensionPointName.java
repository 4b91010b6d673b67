// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.extensions;

import com.intellij.stubhost.Extensions;

import java.util.List;

/** The extensions plugin.xml registers for a point, created on first use (once per application). */
public final class ExtensionPointName<T> {
  private final String name;

  public ExtensionPointName(String name) {
    this.name = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return name;
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    return (List<T>)Extensions.INSTANCE.extensions(name);
  }

  @SuppressWarnings("unchecked")
  public T[] getExtensions() {
    return (T[])Extensions.INSTANCE.extensionArray(name);
  }

  /** Extensions of the project area; the stand-in keeps one list for all areas. */
  public T[] getExtensions(Object areaInstance) {
    return getExtensions();
  }

  public boolean hasAnyExtensions() {
    return !getExtensionList().isEmpty();
  }

  @Override
  public String toString() {
    return name;
  }
}
