// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.impl;

import javax.swing.JLabel;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;

public class FontInfo {
  private static final JLabel METRICS_SOURCE = new JLabel();

  public static FontRenderContext getFontRenderContext(java.awt.Component component) {
    java.awt.Graphics2D graphics = component == null ? null : (java.awt.Graphics2D)component.getGraphics();
    return graphics != null ? graphics.getFontRenderContext() : new FontRenderContext(null, true, true);
  }

  /**
   * Ignores the context and reads metrics from one shared label, unlike the IDE, whose metrics
   * follow the given context.
   */
  public static FontMetrics getFontMetrics(Font font, FontRenderContext context) {
    return METRICS_SOURCE.getFontMetrics(font);
  }
}
