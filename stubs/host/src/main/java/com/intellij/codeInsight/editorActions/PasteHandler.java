// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.util.Producer;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/** Pastes the text of the transferable (the clipboard's when none is given) over the editor's selection, as it is. */
public class PasteHandler extends EditorActionHandler {
  private final EditorActionHandler myOriginalHandler;

  public PasteHandler(EditorActionHandler originalHandler) {
    myOriginalHandler = originalHandler;
  }

  @Override
  protected void doExecute(Editor editor, DataContext dataContext) {
    execute(editor, dataContext, null);
  }

  public void execute(Editor editor, DataContext dataContext, Producer<? extends Transferable> producer) {
    try {
      Transferable content = producer != null ? producer.produce() : Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      if (content == null || !content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        if (myOriginalHandler != null) myOriginalHandler.execute(editor, dataContext);
        return;
      }
      String text = (String)content.getTransferData(DataFlavor.stringFlavor);
      // The text goes in as it is, with only CRLF turned into LF, unlike the IntelliJ Platform's
      // paste, which also runs copy-paste processors and indents or reformats as
      // CodeInsightSettings.REFORMAT_ON_PASTE says.
      if (editor instanceof EditorImpl impl) impl.getTextArea().replaceSelection(text.replace("\r\n", "\n"));
    }
    catch (Exception e) {
      throw new IllegalStateException("Paste failed", e);
    }
  }
}
