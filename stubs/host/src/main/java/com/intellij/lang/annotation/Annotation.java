// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;

/** A message on a range of a file, with the text attributes it is shown with. */
public class Annotation {
  private final HighlightSeverity severity;
  private final String message;
  private final TextRange range;
  private final TextAttributesKey textAttributes;

  public Annotation(HighlightSeverity severity, String message, TextRange range, TextAttributesKey textAttributes) {
    this.severity = severity;
    this.message = message;
    this.range = range;
    this.textAttributes = textAttributes;
  }

  public HighlightSeverity getSeverity() { return severity; }
  public String getMessage() { return message; }
  public TextRange getRange() { return range; }
  public TextAttributesKey getTextAttributes() { return textAttributes; }
}
