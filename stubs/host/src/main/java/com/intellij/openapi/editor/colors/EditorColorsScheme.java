// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import javax.swing.UIManager;
import java.awt.Color;

public class EditorColorsScheme {
  public Color getDefaultBackground() {
    Color color = UIManager.getColor("TextArea.background");
    return color != null ? color : Color.WHITE;
  }

  public Color getDefaultForeground() {
    Color color = UIManager.getColor("TextArea.foreground");
    return color != null ? color : Color.BLACK;
  }

  public TextAttributes getAttributes(TextAttributesKey key) {
    // These colours are fixed in this stub, unlike IntelliJ, which takes them from the current
    // colour scheme.
    if (key == EditorColors.TEXT_SEARCH_RESULT_ATTRIBUTES || key == EditorColors.SEARCH_RESULT_ATTRIBUTES) return new TextAttributes(new Color(0xFFE97F));
    return new TextAttributes(null);
  }

  public Color getColor(ColorKey key) {
    if (key == EditorColors.RIGHT_MARGIN_COLOR) return new Color(0xD0D0D0);
    return null;
  }
}
