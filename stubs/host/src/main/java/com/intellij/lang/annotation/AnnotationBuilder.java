// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;

public class AnnotationBuilder {
  private final AnnotationHolder holder;
  private final HighlightSeverity severity;
  private final String message;
  private TextRange range;
  private TextAttributesKey textAttributes;

  AnnotationBuilder(AnnotationHolder holder, HighlightSeverity severity, String message, TextRange range) {
    this.holder = holder;
    this.severity = severity;
    this.message = message;
    this.range = range;
  }

  /**
   * Any range is taken here, whereas the IDE rejects a range outside the annotated element.
   */
  public AnnotationBuilder range(TextRange range) {
    this.range = range;
    return this;
  }

  public AnnotationBuilder textAttributes(TextAttributesKey key) {
    this.textAttributes = key;
    return this;
  }

  public void create() {
    holder.add(new Annotation(severity, message, range, textAttributes));
  }
}
