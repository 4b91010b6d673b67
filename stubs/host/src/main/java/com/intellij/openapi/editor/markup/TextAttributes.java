// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public class TextAttributes {
  private final Color backgroundColor;

  public TextAttributes(Color backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }
}
