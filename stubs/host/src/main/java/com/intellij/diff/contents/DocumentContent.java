// Stand-in for the IDE host, written from this project's calls.
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;

/** One side of a diff: a document. */
public class DocumentContent {
  private final Document document;

  public DocumentContent(Document document) {
    this.document = document;
  }

  public Document getDocument() {
    return document;
  }
}
