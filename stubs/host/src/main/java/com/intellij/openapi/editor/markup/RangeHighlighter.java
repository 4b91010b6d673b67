// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.markup;

public interface RangeHighlighter {
  int getStartOffset();

  int getEndOffset();
}
