// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.colors;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  private final EditorColorsScheme scheme = new EditorColorsScheme();

  public static EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public EditorColorsScheme getGlobalScheme() {
    return scheme;
  }
}
