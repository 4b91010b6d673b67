// Stand-in for the IDE host (the Markdown plug-in), written from this project's calls.
package org.intellij.plugins.markdown.lang;

import com.intellij.lang.Language;

public final class MarkdownLanguage extends Language {
  public static final MarkdownLanguage INSTANCE = new MarkdownLanguage();

  private MarkdownLanguage() {
    super("Markdown");
  }
}
