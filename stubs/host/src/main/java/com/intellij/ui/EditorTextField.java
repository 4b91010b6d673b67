// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.util.Disposer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;

/** A panel holding an editor's text area in a scroll pane. */
public class EditorTextField extends JPanel {
  private final EditorImpl myEditor;

  EditorTextField(Iterable<? extends EditorCustomization> customizations) {
    super(new BorderLayout());
    myEditor = new EditorImpl(new DocumentImpl(""));
    for (EditorCustomization customization : customizations) customization.customize(myEditor);
    add(new JScrollPane(myEditor.getTextArea()), BorderLayout.CENTER);
  }

  public void setDisposedWith(Disposable parent) {
    Disposer.register(parent, () -> removeAll());
  }

  public void setText(String text) {
    myEditor.getDocumentImpl().setText(text);
  }

  public String getText() {
    return myEditor.getTextArea().getText();
  }

  public void addDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener) {
    getDocument().addDocumentListener(listener);
  }

  public Document getDocument() {
    return myEditor.getDocumentImpl();
  }

  private com.intellij.openapi.fileTypes.FileType myFileType;

  /** The file type of the language the field was made for (JSON), else null. */
  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return myFileType;
  }

  void setFileType(com.intellij.openapi.fileTypes.FileType fileType) {
    myFileType = fileType;
  }

  public int getCaretPosition() {
    return myEditor.getTextArea().getCaretPosition();
  }

  public void setCaretPosition(int position) {
    myEditor.getTextArea().setCaretPosition(position);
  }
}
