// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** The structure of a file shown in an editor (or of no editor). */
public abstract class TextEditorBasedStructureViewModel implements StructureViewModel {
  private final Editor myEditor;
  private final PsiFile myPsiFile;

  protected TextEditorBasedStructureViewModel(Editor editor, PsiFile psiFile) {
    myEditor = editor;
    myPsiFile = psiFile;
  }

  protected PsiFile getPsiFile() {
    return myPsiFile;
  }

  public Editor getEditor() {
    return myEditor;
  }
}
