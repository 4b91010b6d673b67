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

  void addDocumentListener(DocumentListener listener);

  void removeDocumentListener(DocumentListener listener);

  default void addDocumentListener(DocumentListener listener, com.intellij.openapi.Disposable parentDisposable) {
    addDocumentListener(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> removeDocumentListener(listener));
  }
}
