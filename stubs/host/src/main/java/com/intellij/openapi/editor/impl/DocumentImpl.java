// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/** A document over a Swing PlainDocument; while read-only, edits from the user are refused. */
public class DocumentImpl implements Document {
  private final PlainDocument mySwingDocument = new PlainDocument();
  private boolean myReadOnly;
  private boolean myBypass;

  public DocumentImpl(String text) {
    mySwingDocument.setDocumentFilter(new DocumentFilter() {
      @Override
      public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        if (writable()) super.insertString(fb, offset, string, attr);
      }

      @Override
      public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        if (writable()) super.remove(fb, offset, length);
      }

      @Override
      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        if (writable()) super.replace(fb, offset, length, text, attrs);
      }
    });
    setText(text);
  }

  private boolean writable() {
    return myBypass || !myReadOnly;
  }

  public PlainDocument getSwingDocument() {
    return mySwingDocument;
  }

  @Override
  public void setReadOnly(boolean isReadOnly) {
    myReadOnly = isReadOnly;
  }

  public void setText(String text) {
    myBypass = true;
    try {
      mySwingDocument.replace(0, mySwingDocument.getLength(), text == null ? "" : text, null);
    }
    catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
    finally {
      myBypass = false;
    }
  }
}
