// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/** A document over a Swing PlainDocument; while read-only, edits from the user are refused. */
public class DocumentImpl extends UserDataHolderBase implements Document {
  private final PlainDocument mySwingDocument = new PlainDocument();
  private boolean myReadOnly;
  private boolean myBypass;
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();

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
    mySwingDocument.addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override
      public void insertUpdate(javax.swing.event.DocumentEvent e) {
        userChanged();
      }

      @Override
      public void removeUpdate(javax.swing.event.DocumentEvent e) {
        userChanged();
      }

      @Override
      public void changedUpdate(javax.swing.event.DocumentEvent e) {
      }
    });
  }

  private void userChanged() {
    if (myBypass) return;
    // User edits fire only documentChanged, with no beforeDocumentChange first, unlike IntelliJ,
    // which sends both for every change.
    DocumentEvent event = new DocumentEvent(this, false);
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  @Override
  public boolean isWritable() {
    return !myReadOnly;
  }

  @Override
  public String getText() {
    try {
      return mySwingDocument.getText(0, mySwingDocument.getLength());
    }
    catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void setText(CharSequence text) {
    setText(text == null ? null : text.toString());
  }

  @Override
  public void addDocumentListener(DocumentListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void removeDocumentListener(DocumentListener listener) {
    myListeners.remove(listener);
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
    DocumentEvent event = new DocumentEvent(this, true);
    for (DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
    // setText writes through the read-only flag here, unlike IntelliJ's DocumentImpl, which
    // refuses changes to a read-only document.
    myBypass = true;
    try {
      // A null text gives an empty document in this stub, unlike IntelliJ, whose setText takes no
      // null.
      mySwingDocument.replace(0, mySwingDocument.getLength(), text == null ? "" : text, null);
    }
    catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
    finally {
      myBypass = false;
    }
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }
}
