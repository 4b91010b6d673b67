// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.markup;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** Range highlighters painted as background marks of the editor's text component. */
public class MarkupModel {
  private final JTextComponent myComponent;
  private final List<Object> myTags = new ArrayList<>();

  public MarkupModel(JTextComponent component) {
    myComponent = component;
  }

  /**
   * Layer and target area are ignored, so LINES_IN_RANGE marks only the offsets, not whole lines
   * as in the IDE. Attributes without a background paint yellow, where the IDE paints none.
   */
  public RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes attributes,
                                              HighlighterTargetArea targetArea) {
    Color color = attributes == null || attributes.getBackgroundColor() == null ? Color.YELLOW : attributes.getBackgroundColor();
    try {
      myTags.add(myComponent.getHighlighter().addHighlight(startOffset, endOffset, new DefaultHighlighter.DefaultHighlightPainter(color)));
    }
    catch (BadLocationException e) {
      throw new IllegalArgumentException(e);
    }
    return new RangeHighlighter() {
      private LineMarkerRenderer lineMarkerRenderer;

      @Override
      public LineMarkerRenderer getLineMarkerRenderer() {
        return lineMarkerRenderer;
      }

      @Override
      public void setLineMarkerRenderer(LineMarkerRenderer renderer) {
        lineMarkerRenderer = renderer;
      }

      @Override
      public int getStartOffset() {
        return startOffset;
      }

      @Override
      public int getEndOffset() {
        return endOffset;
      }
    };
  }

  public void removeAllHighlighters() {
    for (Object tag : myTags) myComponent.getHighlighter().removeHighlight(tag);
    myTags.clear();
  }
}
