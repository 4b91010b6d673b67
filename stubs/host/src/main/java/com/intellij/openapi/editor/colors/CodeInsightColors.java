// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.colors;

public interface CodeInsightColors {
  TextAttributesKey INACTIVE_HYPERLINK_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("INACTIVE_HYPERLINK_ATTRIBUTES");
}
