// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolder;

public interface Document extends UserDataHolder {
  void setReadOnly(boolean isReadOnly);

  boolean isWritable();

  String getText();

  default String getText(com.intellij.openapi.util.TextRange range) {
    return getText().substring(range.getStartOffset(), range.getEndOffset());
  }

  void setText(CharSequence text);

  /** The number (from 0) of the line that holds the offset. */
  default int getLineNumber(int offset) {
    String text = getText();
    int line = 0;
    // An offset past the end gives the last line here, unlike IntelliJ's Document, which throws.
    for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    return line;
  }

  default int getLineStartOffset(int line) {
    String text = getText();
    int offset = 0;
    // A line past the last one does not throw as in IntelliJ; indexOf gives -1, so the offset
    // restarts from 0.
    for (int i = 0; i < line; i++) offset = text.indexOf('\n', offset) + 1;
    return offset;
  }

  void addDocumentListener(DocumentListener listener);

  void removeDocumentListener(DocumentListener listener);

  default void addDocumentListener(DocumentListener listener, com.intellij.openapi.Disposable parentDisposable) {
    addDocumentListener(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> removeDocumentListener(listener));
  }
}
