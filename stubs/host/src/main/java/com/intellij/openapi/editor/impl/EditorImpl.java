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

  private com.intellij.openapi.project.Project myProject;
  private com.intellij.openapi.editor.EditorKind myKind = com.intellij.openapi.editor.EditorKind.MAIN_EDITOR;
  private com.intellij.openapi.editor.EditorDropHandler myDropHandler = new com.intellij.openapi.fileEditor.impl.text.FileDropHandler(this);

  public EditorImpl(DocumentImpl document) {
    myDocument = document;
    myTextArea = new JTextArea(document.getSwingDocument());
    javax.swing.TransferHandler text = myTextArea.getTransferHandler();
    // Drops the drop handler takes go to it; text copy, paste and drags stay with the text area's own handler.
    myTextArea.setTransferHandler(new javax.swing.TransferHandler() {
      @Override
      public boolean canImport(TransferSupport support) {
        return myDropHandler.canHandleDrop(support.getDataFlavors()) || text.canImport(support);
      }

      @Override
      public boolean importData(TransferSupport support) {
        if (!myDropHandler.canHandleDrop(support.getDataFlavors())) return text.importData(support);
        myDropHandler.handleDrop(support.getTransferable(), myProject, null);
        return true;
      }

      @Override
      public int getSourceActions(javax.swing.JComponent c) {
        return text.getSourceActions(c);
      }

      @Override
      public void exportAsDrag(javax.swing.JComponent comp, java.awt.event.InputEvent e, int action) {
        text.exportAsDrag(comp, e, action);
      }

      @Override
      public void exportToClipboard(javax.swing.JComponent comp, java.awt.datatransfer.Clipboard clip, int action) {
        text.exportToClipboard(comp, clip, action);
      }
    });
  }

  public EditorImpl(DocumentImpl document, com.intellij.openapi.project.Project project, com.intellij.openapi.editor.EditorKind kind) {
    this(document, project);
    myKind = kind;
  }

  public com.intellij.openapi.editor.EditorKind getEditorKind() {
    return myKind;
  }

  public com.intellij.openapi.editor.EditorDropHandler getDropHandler() {
    return myDropHandler;
  }

  public void setDropHandler(com.intellij.openapi.editor.EditorDropHandler dropHandler) {
    myDropHandler = dropHandler;
  }

  public EditorImpl(DocumentImpl document, com.intellij.openapi.project.Project project) {
    this(document);
    myProject = project;
  }

  @Override
  public com.intellij.openapi.editor.Document getDocument() {
    return myDocument;
  }

  @Override
  public com.intellij.openapi.project.Project getProject() {
    return myProject;
  }

  public DocumentImpl getDocumentImpl() {
    return myDocument;
  }

  public JTextArea getTextArea() {
    return myTextArea;
  }

  /** The text area's caret. */
  @Override
  public com.intellij.openapi.editor.CaretModel getCaretModel() {
    return new com.intellij.openapi.editor.CaretModel() {
      @Override
      public int getOffset() {
        return myTextArea.getCaretPosition();
      }

      @Override
      public void moveToOffset(int offset) {
        myTextArea.setCaretPosition(Math.max(0, Math.min(offset, myTextArea.getDocument().getLength())));
      }
    };
  }

  @Override
  public EditorSettings getSettings() {
    return mySettings;
  }

  private javax.swing.JScrollPane myScrollPane;
  private com.intellij.openapi.editor.highlighter.EditorHighlighter myHighlighter;
  private com.intellij.openapi.editor.markup.MarkupModel myMarkupModel;

  public javax.swing.JScrollPane getScrollPane() {
    if (myScrollPane == null) myScrollPane = new javax.swing.JScrollPane(myTextArea);
    return myScrollPane;
  }

  public javax.swing.JComponent getComponent() {
    return getScrollPane();
  }

  public javax.swing.JComponent getContentComponent() {
    return myTextArea;
  }

  public com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    return myHighlighter;
  }

  public void setHighlighter(com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter) {
    myHighlighter = highlighter;
  }

  public com.intellij.openapi.editor.markup.MarkupModel getMarkupModel() {
    if (myMarkupModel == null) myMarkupModel = new com.intellij.openapi.editor.markup.MarkupModel(myTextArea);
    return myMarkupModel;
  }

  public com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() {
    return com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme();
  }

  public void setBackgroundColor(java.awt.Color color) {
    myTextArea.setBackground(color);
  }

  public int getLineHeight() {
    return myTextArea.getFontMetrics(myTextArea.getFont()).getHeight();
  }
}
