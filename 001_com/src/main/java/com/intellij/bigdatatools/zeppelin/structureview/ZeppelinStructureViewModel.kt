/*
 * Tree model for the Zeppelin structure view: it ties the editor and file to a root element whose
 * children are the notebook paragraphs, and it forces neither leaf nor expander state on any
 * element.
 */
package com.intellij.bigdatatools.zeppelin.structureview

import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel
import com.intellij.openapi.editor.Editor

class ZeppelinStructureViewModel(psiFile: ZeppelinPsiFile, editor: Editor?) : TextEditorBasedStructureViewModel(editor, psiFile),
                                                                              StructureViewModel.ElementInfoProvider {
  override fun getRoot(): StructureViewTreeElement {
    // The cast holds because the constructor only accepts a ZeppelinPsiFile.
    return ZeppelinStructureViewRoot(psiFile as ZeppelinPsiFile)
  }

  /**
   * Both this and isAlwaysLeaf return false, so whether a node can expand follows its actual
   * children.
   */
  override fun isAlwaysShowsPlus(element: StructureViewTreeElement?) = false

  override fun isAlwaysLeaf(element: StructureViewTreeElement?) = false
}
