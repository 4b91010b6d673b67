// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.ex.EditorEx;

import javax.swing.JTextArea;

/** An editor shown by a JTextArea over the document. */
public class EditorImpl implements EditorEx {
  private final DocumentImpl myDocument;
  private final JTextArea myTextArea;
  private final EditorSettings mySettings = new EditorSettings();

  public EditorImpl(DocumentImpl document) {
    myDocument = document;
    myTextArea = new JTextArea(document.getSwingDocument());
  }

  public DocumentImpl getDocumentImpl() {
    return myDocument;
  }

  public JTextArea getTextArea() {
    return myTextArea;
  }

  @Override
  public EditorSettings getSettings() {
    return mySettings;
  }
}
