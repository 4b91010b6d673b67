// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.markup;

public interface RangeHighlighter {
  int getStartOffset();

  int getEndOffset();

  /** What paints in the gutter beside the highlighted lines; the stand-in editor has no gutter to paint it in. */
  LineMarkerRenderer getLineMarkerRenderer();

  void setLineMarkerRenderer(LineMarkerRenderer renderer);
}
