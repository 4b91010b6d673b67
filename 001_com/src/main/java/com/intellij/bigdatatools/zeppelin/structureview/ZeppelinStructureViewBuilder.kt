/*
 * Supplies the IDE structure view for a Zeppelin PSI file by building a new tree model each time
 * one is requested.
 */
package com.intellij.bigdatatools.zeppelin.structureview

import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.openapi.editor.Editor

class ZeppelinStructureViewBuilder(private val psiFile: ZeppelinPsiFile) : TreeBasedStructureViewBuilder() {
  override fun createStructureViewModel(editor: Editor?): StructureViewModel {
    // The editor may be null and is handed to the model unchanged.
    return ZeppelinStructureViewModel(psiFile, editor)
  }
}
