// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.colors;

public final class ColorKey {
  private final String name;

  private ColorKey(String name) {
    this.name = name;
  }

  public static ColorKey createColorKey(String name) {
    return new ColorKey(name);
  }

  public String getExternalName() {
    return name;
  }
}
