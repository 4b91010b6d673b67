// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

import java.util.EventObject;

/** A change of a document: either its whole text was replaced (setText) or the user edited it. */
public class DocumentEvent extends EventObject {
  private final boolean wholeTextReplaced;

  public DocumentEvent(Document document, boolean wholeTextReplaced) {
    super(document);
    this.wholeTextReplaced = wholeTextReplaced;
  }

  public Document getDocument() {
    return (Document)getSource();
  }

  public boolean isWholeTextReplaced() {
    return wholeTextReplaced;
  }
}
