// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.intention.preview;

/** The preview of an intention or a fix: none ({@link #EMPTY}) or a text in HTML. */
public interface IntentionPreviewInfo {
  IntentionPreviewInfo EMPTY = new IntentionPreviewInfo() {
  };

  final class Html implements IntentionPreviewInfo {
    private final String content;

    public Html(String content) {
      this.content = content;
    }

    public String content() {
      return content;
    }
  }
}
