// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.UIManager;
import java.awt.Font;

/** A font size change applied to a base font: size + offset, but never below the minimum size. */
public final class RelativeFont {
  public static final RelativeFont NORMAL = new RelativeFont(0f, 0f);

  private final float myOffset;
  private final float myMinSize;

  private RelativeFont(float offset, float minSize) {
    myOffset = offset;
    myMinSize = minSize;
  }

  public RelativeFont fromResource(String propertyName, int defaultOffset, float minSize) {
    Object value = UIManager.get(propertyName);
    float offset = value instanceof Number ? ((Number)value).floatValue() : defaultOffset;
    return new RelativeFont(myOffset + offset, minSize);
  }

  public Font derive(Font font) {
    if (font == null) return null;
    float size = Math.max(myMinSize, font.getSize2D() + myOffset);
    return size == font.getSize2D() ? font : font.deriveFont(size);
  }
}
