// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.EditorImpl;

import java.awt.Font;

public final class MonospaceEditorCustomization implements EditorCustomization {
  private static final MonospaceEditorCustomization INSTANCE = new MonospaceEditorCustomization();

  private MonospaceEditorCustomization() {
  }

  public static EditorCustomization getInstance() {
    return INSTANCE;
  }

  @Override
  public void customize(EditorEx editor) {
    if (editor instanceof EditorImpl) {
      Font font = ((EditorImpl)editor).getTextArea().getFont();
      ((EditorImpl)editor).getTextArea().setFont(new Font(Font.MONOSPACED, Font.PLAIN, font != null ? font.getSize() : 13));
    }
  }
}
